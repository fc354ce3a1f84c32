/*
 * Renders the summary for a partially captured measurement from a
 * SummaryListState.Partial.Success. PartialSummaryScreen picks one of two full-size, scrolling
 * column layouts with the same background. When both steps and durationText are null, it shows
 * only the centered title and subtitle. Otherwise, for each of steps and duration that is present,
 * it shows an icon, a large value and a caption, and it does not draw the title or subtitle. The
 * two previews cover a state that omits both values and a state with both set.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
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
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.ui.components.OSText
import co.quaneno.android.uikit.ui.theme.LocalPalette
import co.quaneno.android.uikit.ui.typography.Margins

/**
 * The caller's modifier is chained with then after the screen's own size, scroll and background,
 * so it adds to them rather than replacing them. In the metrics layout the same modifier is also
 * passed to every value and caption text.
 */
@Composable
fun PartialSummaryScreen(
    modifier: Modifier = Modifier,
    partialScreenState: SummaryListState.Partial.Success
) {
    val stepsCount = partialScreenState.steps
    val duration = partialScreenState.durationText

    // The text-only layout is used only when both values are null. If either one is set, the
    // metrics layout is used instead. For example, steps = 1247 with durationText = null shows
    // just the steps block and no title.
    if (stepsCount == null && duration == null) {
        // Partial -- Failed Screen without steps or time data
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(LocalPalette.current.neutral.m3)
                .padding(top = Margins.gapXXL)
                .then(modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The column aligns its children to Start, but fillMaxWidth together with
            // TextAlign.Center still centers this text across the full width.
            OSText(
                modifier = Modifier.fillMaxWidth(),
                text = partialScreenState.title,
                fontSize = 28.sp,
                fontWeight = FontWeight.W700,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(Margins.gapL))
            OSText(
                modifier = Modifier.fillMaxWidth(),
                text = partialScreenState.subtitle,
                fontSize = 18.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(Margins.gapL))
        }
    } else
        // Partial -- Success Screen with steps and/or time data
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(LocalPalette.current.neutral.m3)
                .then(modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This branch makes its top gap with a Spacer, while the text-only branch uses top
            // padding of the same size.
            Spacer(modifier = Modifier.height(Margins.gapXXL))

            if (stepsCount != null) {
                Image(
                    painter = painterResource(id = R.drawable.ic_walk_stars),
                    modifier = Modifier
                        .size(70.dp),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(Margins.gapS))
                // The count is shown with toString and no digit grouping, so 1247 appears as
                // "1247".
                OSText(
                    modifier = modifier,
                    text = stepsCount.toString(),
                    fontSize = 52.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                OSText(
                    modifier = modifier,
                    text = stringResource(R.string.steps_completed),
                    fontSize = 18.sp,
                    color = LocalPalette.current.neutral.p2,
                    fontWeight = FontWeight.Normal
                )
            }

            if (duration != null) {

                // This spacer belongs to the duration block. It separates the two blocks when both
                // are shown, and it doubles the top gap when only the duration is present.
                Spacer(modifier = Modifier.height(Margins.gapXXL))
                Image(
                    painter = painterResource(id = R.drawable.ic_clock_and_stars_blue),
                    modifier = Modifier
                        .size(70.dp),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(Margins.gapS))
                // durationText is displayed exactly as supplied, for example "00:30", with no
                // formatting here.
                OSText(
                    modifier = modifier,
                    text = duration,
                    fontSize = 52.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                OSText(
                    modifier = modifier,
                    text = stringResource(R.string.minutes_walked),
                    fontSize = 18.sp,
                    color = LocalPalette.current.neutral.p2,
                    fontWeight = FontWeight.Normal
                )
            }
        }
}

@Preview(showBackground = true)
@Composable
fun PartialSummaryScreenPreview() {
    // This preview omits steps and durationText, so which layout it shows depends on the defaults
    // that Success gives those fields.
    PartialSummaryScreen(
        partialScreenState = SummaryListState.Partial.Success(
            title = "Partial data captured",
            subtitle = "Great job! You completed a TUG. Some components were not captures (e.g Turning time, walking forward and backward time)\n\nWould you like to save this measurement?"
        )
    )
}

@Preview(showBackground = true)
@Composable
fun PartialSummaryScreenWithStepsPreview() {
    // Both values are set, so the metrics layout shows both blocks in order. The empty subtitle
    // has no effect because that branch never draws it.
    PartialSummaryScreen(
        partialScreenState = SummaryListState.Partial.Success(
            title = "Partial data captured",
            subtitle = "",
            steps = 1247,
            durationText = "00:30"
        )
    )
}
