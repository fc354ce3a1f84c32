/*
 * Renders a confirmation card asking the user whether to discard a measurement. It offers three
 * ways out: a close icon and a cancel button, both wired to onDismissClicked, and a discard button
 * wired to onDeleteClicked. The composable holds no state of its own, so the caller decides what
 * dismissing or deleting means and whether the card stays on screen. All content stacks top to
 * bottom in one Column over a rounded palette background.
 */
package co.quaneno.android.uikit.features.summary.screens

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.BrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.OutlineBrandButtonData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test
import co.quaneno.android.uikit.utils.testTagsAsResourceIds

/**
 * Passed to .test() on both the cancel and the discard button below.
 */
const val DISCARD_MEASUREMENT_CONFIRMATION = "discard measurement confirmation"

@Composable
fun DeleteMeasurementConfirmationDialog(onDismissClicked: () -> Unit, onDeleteClicked: () -> Unit) {

    // The background comes after wrapContentHeight, so the rounded 10 dp card only covers the
    // height its children need.
    Column(
        Modifier
            .testTagsAsResourceIds()
            .wrapContentHeight()
            .background(
                LocalPalette.current.neutral.m4, RoundedCornerShape(10.dp)
            ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // The Box fills the width so that align(TopEnd) on the icon pushes it to the right edge,
        // inset by gapL on every side.
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(Margins.gapL), contentAlignment = Alignment.TopStart) {
            // The interaction source is remembered so ripple state survives recomposition. The
            // click lambda is keyed on onDismissClicked, so it is rebuilt only when the callback
            // changes. An unbounded ripple may spread beyond the 24 dp icon.
            Icon(painter = painterResource(id = R.drawable.ic_close),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(bounded = false),
                        onClick = remember(onDismissClicked) { { onDismissClicked() } }
                    ))
        }
        // The title has no padding of its own; the Box's bottom gapL padding separates it from the
        // close icon.
        OSText(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(R.string.discard_measurement),
            textSize = 20.sp,
            textLineHeight = 28.sp,
            textFontWeight = FontWeight.Bold,
            alignment = TextAlign.Center
        )
        // The gapL padding on all sides of the body text also sets the space above the cancel
        // button.
        OSText(
            modifier = Modifier
                .padding(Margins.gapL)
                .align(Alignment.CenterHorizontally),
            text = stringResource(R.string.discard_measurement_text),
            textSize = 18.sp,
            textLineHeight = 25.sp,
            textFontWeight = FontWeight.Normal,
            alignment = TextAlign.Center
        )
        // Cancel pads only horizontally; the discard button's all-around gapL padding supplies the
        // vertical gap between the two buttons.
        OutlineBrandButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Margins.gapL)
                .height(40.dp)
                .test(DISCARD_MEASUREMENT_CONFIRMATION),
            data = OutlineBrandButtonData(
                onClickAction = onDismissClicked,
                text = TextData(
                    text = stringResource(R.string.cancel),
                    textSize = 14.sp,
                    textFontWeight = FontWeight.Normal
                )
            )
        )
        // Confirming only calls onDeleteClicked, so hiding the card is left to the caller.
        BrandButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Margins.gapL)
                .height(40.dp)
                .test(DISCARD_MEASUREMENT_CONFIRMATION),
            data = BrandButtonData(
                text = TextData(
                    text = stringResource(R.string.discard),
                    textSize = 14.sp,
                    textFontWeight = FontWeight.Normal
                ), onClickAction = onDeleteClicked
            )
        )
        // Adds 24 dp on top of the discard button's own bottom padding.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * Two previews render the card with showBackground, once in night mode and once in day mode.
 */
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO
)
@Composable
fun DeleteMeasurementConfirmationDialogPreview() {
    // The no-op callbacks are wrapped in remember so the preview keeps the same lambda instances
    // across recompositions.
    DeleteMeasurementConfirmationDialog(onDismissClicked = remember { { } },
        onDeleteClicked = remember { { } })
}
