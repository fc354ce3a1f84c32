/*
 * Draws the care log's empty state from a CarLogScreenState.Empty: an icon, a title, an optional
 * subtitle and an optional button, stacked in a column pinned to the top centre of the available
 * space. Each optional part brings its own spacer, so a missing subtitle or button leaves no stray
 * gap. The preview builds a sample Empty state and shows it through CareLogScreen inside
 * PreviewTheme.
 */
package co.quaneno.android.uikit.features.carlog.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.carlog.models.CarLogScreenState
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.theme.PreviewTheme
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.PreviewUtils

/**
 * The caller's modifier goes only on the outer Box, which then fills all available size; the inner
 * Column always spans the full width and wraps its height.
 */
@Composable
fun EmptyCareLogScreen(modifier: Modifier = Modifier, emptyScreenState: CarLogScreenState.Empty) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // The Column's horizontal alignment is Start, so every centred child has to set
        // align(CenterHorizontally) itself; a new child without it will hug the start edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(30.dp))
            // The icon is a fixed 80dp square whatever the drawable's own size.
            Image(
                painter = painterResource(emptyScreenState.iconData.icon),
                contentDescription = stringResource(R.string.cd_care_log_empty_icon),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(80.dp),
                colorFilter = emptyScreenState.iconData.tintColor?.let {
                    ColorFilter.tint(
                        it
                    )
                })
            // The title takes its text, size and weight from the state, but its 37sp line height
            // is fixed here rather than taken from the state.
            Spacer(modifier = Modifier.height(Margins.gapL))
            OSText(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(Margins.gapL, 0.dp),
                text = emptyScreenState.title.text,
                fontSize = emptyScreenState.title.textSize,
                lineHeight = 37.sp,
                textAlign = TextAlign.Center,
                fontWeight = emptyScreenState.title.fontWeight
            )
            // Reading the property into a local val lets the null check smart-cast it, so the
            // branch can use subTitle as non-null.
            val subTitle = emptyScreenState.subtitle
            if (subTitle != null) {
                // The spacer sits inside the branch, so the 10dp gap above the subtitle appears
                // only when a subtitle exists.
                Spacer(modifier = Modifier.height(10.dp))
                OSText(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(36.dp, 0.dp),
                    text = subTitle.text,
                    fontSize = subTitle.textSize,
                    lineHeight = 28.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = subTitle.fontWeight,
                )
            }
            val buttonData = emptyScreenState.buttonData
            if (buttonData != null) {
                // As with the subtitle, the 30dp gap above the button exists only when buttonData
                // is present.
                Spacer(modifier = Modifier.height(30.dp))
                BrandButton(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .height(50.dp), mainButtonData = buttonData
                )
            }
            // This closing 30dp spacer is always added and leaves bottom room below whichever
            // element comes last.
            Spacer(modifier = Modifier.height(30.dp))
        }
    }

}

@PreviewUtils.DarkModePreviews
@Composable
fun EmptyScreenPreview() {
    PreviewTheme {
        // The trailing empty lambda fills CareLogScreen's last parameter with a no-op, and the
        // sample button's onClick does nothing either.
        CareLogScreen(
            screenState = CarLogScreenState.Empty(
                title = TextData(text = "Add your vehicle info!"),
                subtitle = TextData(text = "This lets us recommend fuel efficiency around your driving habits"),
                iconData = IconData(
                    icon = R.drawable.car_icon,
                    tintColor = LocalPalette.current.neutral.p3
                ),
                buttonData = BrandButtonData(
                    text = TextData("Set Up Car"),
                    onClick = {}
                )
            )) {}
    }
}
