/*
 * Builds the card asking the user to confirm discarding a measurement. It keeps no state: the
 * close icon and the Cancel button both call onDismissClicked, and only the Discard button calls
 * onDeleteClicked. The caller decides what each callback does, such as hiding the dialog or
 * deleting data. The two buttons carry test tags, and the tag for Discard is a public constant so
 * tests can find it.
 */
package co.quaneno.android.uikit.features.summary.screens

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import co.quaneno.android.uikit.ui.components.OutlineBrandButton
import co.quaneno.android.uikit.ui.components.BrandButton
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins
import co.quaneno.android.uikit.utils.test
import co.quaneno.android.uikit.utils.testTagsAsResourceIds

/**
 * The expression body returns Column's Unit. wrapContentHeight makes the card only as tall as its
 * children. The rounded 10dp shape is passed to background, so only the fill is rounded and the
 * children are not clipped.
 */
@Composable
internal fun DeleteMeasurementConfirmationDialog(onDismissClicked: () -> Unit, onDeleteClicked: () -> Unit) =
    Column(
        modifier = Modifier
            .testTagsAsResourceIds()
            .wrapContentHeight()
            .background(LocalPalette.current.neutral.m4, RoundedCornerShape(10.dp))
    ) {
        // The Box fills the width so that TopEnd places the icon at the right edge, inset by the
        // gapL padding.
        Box(modifier = Modifier.fillMaxWidth().padding(Margins.gapL)) {
            // The interaction source is remembered so it stays the same across recompositions.
            // ripple(false) draws an unbounded ripple around the 24dp icon.
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.TopEnd)

                    .size(24.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(false),
                        onClick = { onDismissClicked() }
                    )
            )
        }
        // This has no padding of its own, so the title sits right under the icon row. It is
        // centred by the Column's horizontal alignment.
        OSText(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(R.string.discard_measurement),
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center
        )
        // Padding on every side gives the gap above and below the body text.
        OSText(
            modifier = Modifier
                .padding(Margins.gapL)
                .align(Alignment.CenterHorizontally),
            text = stringResource(R.string.discard_measurement_text),
            fontSize = 18.sp,
            lineHeight = 25.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center
        )
        // Only horizontal padding is set, so the gap above this button comes from the body text's
        // padding. Its test tag is a literal string, not a shared constant.
        OutlineBrandButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Margins.gapL)
                .height(40.dp)
                .test("cancel measurement confirmation"),
            OutlineBrandButtonData(
                text = TextData(
                    text = stringResource(R.string.cancel),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400
                ),
                onClick = onDismissClicked
            )
        )
        // Padding on all sides puts a gapL space between Cancel and Discard, and another below
        // Discard.
        BrandButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Margins.gapL)
                .height(40.dp)
                .test(DISCARD_MEASUREMENT_CONFIRMATION),
            BrandButtonData(
                text = TextData(
                    text = stringResource(R.string.discard),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400
                ),
                onClick = onDeleteClicked
            )
        )
        // This adds to Discard's bottom padding, giving the card its bottom margin.
        Spacer(modifier = Modifier.height(24.dp))
    }

/**
 * Renders the dialog in night and day modes with empty callbacks.
 */
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun DeleteMeasurementConfirmationDialogPreview() = DeleteMeasurementConfirmationDialog(
    onDismissClicked = {},
    onDeleteClicked = {}
)

/**
 * Shared by the Discard button and by any code that looks the button up by its tag.
 */
const val DISCARD_MEASUREMENT_CONFIRMATION = "discard measurement confirmation"
