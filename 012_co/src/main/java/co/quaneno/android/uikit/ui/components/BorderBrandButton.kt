/*
 * Draws an outlined brand button from an OutlineBrandButtonData, which supplies the outline and
 * label colors, an optional leading icon, the label text and the click action. Every color that is
 * missing falls back to the palette's primary.p3. A preview feeds provider samples through the
 * same composable.
 */
package co.quaneno.android.uikit.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.OutLineBrandDataProvider
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.utils.PreviewUtils

@Composable
fun OutlineBrandButton(
    modifier: Modifier = Modifier,
    outlineButtonData: OutlineBrandButtonData,
) {
    // The outline color is taken from borderColor, then color, then primary.p3. For example, if
    // borderColor is null and color is set, the outline uses color.
    val style = BrandButtonStyle.Outlined(
        outlineButtonData.borderColor ?: outlineButtonData.color ?: LocalPalette.current.primary.p3
    )
    // The lambda is keyed on the data object, so it is rebuilt only when a non-equal data value
    // arrives. It reads onClick from that captured data when a click happens.
    val onClick = remember(outlineButtonData) { { outlineButtonData.onClick() } }

    Box(
        modifier = modifier.brandButton(style, onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The icon and its 10dp gap are drawn only when iconData is non-null. The icon's tint
            // falls back straight to primary.p3 and never to the data's color.
            outlineButtonData.iconData?.also {
                Icon(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    painter = painterResource(id = it.icon),
                    contentDescription = stringResource(id = R.string.cd_cta_icon),
                    tint = it.tintColor ?: LocalPalette.current.primary.p3
                )
                Spacer(modifier = Modifier.width(10.dp))
            }
            // The label uses color, not borderColor, so the label and the outline can differ.
            // Longer text wraps to at most two lines.
            OSText(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = outlineButtonData.text.text,
                fontSize = outlineButtonData.text.textSize,
                color = outlineButtonData.color ?: LocalPalette.current.primary.p3,
                fontWeight = outlineButtonData.text.fontWeight,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
    }
}

/**
 * The preview renders one instance for each sample the provider yields, all at a fixed width of
 * 300dp.
 */
@PreviewUtils.DarkModePreviews
@Composable
fun OutlineButtonPreview(
    @PreviewParameter(OutLineBrandDataProvider::class) mainButtonData: OutlineBrandButtonData,
) {
    PreviewTheme {
        OutlineBrandButton(
            modifier = Modifier.width(300.dp),
            outlineButtonData = mainButtonData
        )
    }
}
