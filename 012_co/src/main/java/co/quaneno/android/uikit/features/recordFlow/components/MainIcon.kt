package co.quaneno.android.uikit.features.recordFlow.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.IconDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.ui.theme.OneStepUiKitTheme
import co.quaneno.android.uikit.utils.PreviewUtils

/**
 * This function displays a Main Icon and is clickable.
 *
 * On tap -
 * if iconData.onClick is null - the function will do nothing
 * else - the function will call iconData.onClick
 *
 * @param modifier - the Modifier of the Composable
 * @param iconData - the data that need to be displayed in the Composable
 */
@Composable
fun MainIcon(modifier: Modifier = Modifier, iconData: IconData) {

    // The modifier and iconData are passed as keys to remember, so this modifier is rebuilt when
    // either changes on recomposition.
    val actionModifier = remember(modifier, iconData) {
        if (iconData.onClick != null) {
            // With no action, the modifier is used unchanged and gets no click handling here.
            modifier.clickable { iconData.onClick.invoke() }
        } else {
            modifier
        }
    }

    // The caller's modifier is chained after size(120.dp), so a size in it cannot change the 120dp
    // image.
    Image(
        painter = painterResource(id = iconData.icon),
        contentDescription = stringResource(id = R.string.cd_image_description),
        modifier = Modifier
            .size(120.dp)
            .clickable { iconData.onClick?.invoke() }
            .then(actionModifier)
    )
}

@PreviewUtils.DarkModePreviews
@Composable
fun PreWalkMainIconPreview(@PreviewParameter(IconDataProvider::class) iconData: IconData) {
    OneStepUiKitTheme {
        MainIcon(
            iconData = iconData,
            modifier = Modifier.size(100.dp)
        )
    }
}

@PreviewUtils.DarkModePreviews
@Composable
fun PreWalkMainIconPreview2(@PreviewParameter(IconDataProvider::class) iconData: IconData) {
    OneStepUiKitTheme {
        MainIcon(
            iconData = iconData,
            modifier = Modifier.size(100.dp)
        )
    }
}
