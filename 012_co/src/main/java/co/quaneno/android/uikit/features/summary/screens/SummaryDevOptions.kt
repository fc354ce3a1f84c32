/*
 * Maps each developer preview case to a fixed set of summary screen states, and provides the small
 * UI used to pick a case. toDevBundle builds a SummaryDevBundle for a SummaryPreviewCase from
 * shared preview fixtures: insights and gait-lab tab states, an optional partial state, a main
 * parameter item and a loading flag. SummaryDevButton shows whether a case is active.
 * SummaryDevPickerDialog lists a reset row and every case, reports the choice through
 * onCaseSelected and then calls onDismiss. A null case stands for live data in both composables.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import co.quaneno.android.uikit.features.recordFlow.screensData.AnalysisBannerData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.summary.components.OSTTabData
import co.quaneno.android.uikit.features.summary.models.EmptyStateData
import co.quaneno.android.uikit.features.summary.models.MainParamItem
import co.quaneno.android.uikit.features.summary.models.SummaryListState
import co.quaneno.android.uikit.ui.theme.healthHealthyP1
import co.quaneno.android.uikit.utils.gaitLabItems
import co.quaneno.android.uikit.utils.mainParamItem
import co.quaneno.android.uikit.utils.minimalAnalysisBannerDataPreview
import co.quaneno.android.uikit.utils.noScoreConnectionErrorBannerDataPreview
import co.quaneno.android.uikit.utils.noScoreSystemErrorBannerDataPreview
import co.quaneno.android.uikit.utils.summaryItems

/**
 * Every tab Error state in this file is built here, so all error tabs show their message at the
 * same 18sp, W400 style. Only the message text differs between cases.
 */
private fun tabErrorState(message: String) = EmptyStateData(
    text = TextData(message, 18.sp, FontWeight.W400)
)

/**
 * Starts from the shared mainParamItem fixture, clears the value override, greys the colour and
 * attaches the given banner. The three NO_SCORE cases use it, so they differ only in which banner
 * they pass and in their gait-lab state.
 */
private fun noScoreMainParam(banner: AnalysisBannerData): MainParamItem = mainParamItem.copy(
    mainParamValueOverride = null,
    mainParamColorOverride = Color.Gray,
    analysisBannerDataOverride = banner
)

/**
 * The when is an expression over every enum entry, so adding a SummaryPreviewCase entry fails to
 * compile until a branch is added here. Cases that pass no partialState or isLoading rely on the
 * bundle's defaults.
 */
fun SummaryPreviewCase.toDevBundle(): SummaryDevBundle =
    when (this) {

        // The gait-lab tab stays in Loading here rather than Success. The main parameter hides
        // secondary params and letters, disables graph interaction, drops the value override and
        // shows the minimal-analysis banner. This is the only case that sets a route distance
        // (1247 m) and duration ("00:30").
        SummaryPreviewCase.MINIMAL_ANALYSIS -> {
            // This one `Partial` instance serves both as insights and as the partial state,
            // so both show the same title and text.
            val partial = SummaryListState.Partial.Success(
                title = "Partial walk",
                text = "We couldn’t record enough data for a full analysis.",
                routeDistanceM = 1247,
                duration = "00:30"
            )
            SummaryDevBundle(
                insightsState = partial,
                gaitLabState = SummaryListState.GaitLab.Loading,
                partialState = partial,
                mainParam = mainParamItem.copy(
                    showRecalculating = false,
                    showSecondaryParams = false,
                    secondaryParamsOverride = emptyList(),
                    hideAllBadges = false,
                    showLetters = false,
                    disableGraphInteraction = true,
                    mainParamValueOverride = null,
                    analysisBannerDataOverride = minimalAnalysisBannerDataPreview()
                )
            )
        }
        // Mirrors MINIMAL_ANALYSIS: the same Partial instance is used for both insights and
        // partial state, and gait lab stays Loading. It differs in two ways: the partial state
        // carries no route distance or duration, and analysisBannerDataOverride is null where
        // MINIMAL_ANALYSIS supplies a banner.
        SummaryPreviewCase.PARTIAL_WALK_TUG -> {
            // The two newlines in the text put the save question in its own paragraph, below the
            // TUG result.
            val partial = SummaryListState.Partial.Success(
                title = "Partial data captured",
                text = "Great job! You completed a TUG. Some components were not captured.\n\nWould you like to save this measurement?"
            )
            SummaryDevBundle(
                insightsState = partial,
                gaitLabState = SummaryListState.GaitLab.Loading,
                partialState = partial,
                mainParam = mainParamItem.copy(
                    showRecalculating = false,
                    showSecondaryParams = false,
                    secondaryParamsOverride = emptyList(),
                    hideAllBadges = false,
                    showLetters = false,
                    disableGraphInteraction = true,
                    mainParamValueOverride = null,
                    analysisBannerDataOverride = null
                )
            )
        }
        // The baseline case: both tabs succeed with the fixture lists and the main parameter is
        // the unmodified fixture. The other error cases change one or two of these three values
        // from this baseline.
        SummaryPreviewCase.FULL_WALK -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Success(summaryItems),
            gaitLabState = SummaryListState.GaitLab.Success(gaitLabItems),
            mainParam = mainParamItem
        )

        // Only the insights tab fails here. Gait lab and the main parameter stay the same as in
        // FULL_WALK.
        SummaryPreviewCase.CONNECTION_ERROR_HIGHLIGHTS -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Error(
                tabErrorState("A connection error occurred, so only partial data is shown now. The complete data will be available via your history tab soon.")
            ),
            gaitLabState = SummaryListState.GaitLab.Success(gaitLabItems),
            mainParam = mainParamItem,
        )
        // Both tabs succeed, so only the main parameter shows the failure, through the
        // connection-error banner and the greyed, value-less score.
        SummaryPreviewCase.NO_SCORE_CONNECTION_ERROR -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Success(summaryItems),
            gaitLabState = SummaryListState.GaitLab.Success(gaitLabItems),
            mainParam = noScoreMainParam(noScoreConnectionErrorBannerDataPreview())
        )
        // Same shape as CONNECTION_ERROR_HIGHLIGHTS, with a system-issue message in the failed
        // insights tab.
        SummaryPreviewCase.NO_HIGHLIGHTS_SYSTEM_ERROR -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Error(
                tabErrorState("Highlights couldn’t be generated due to a system issue.")
            ),
            gaitLabState = SummaryListState.GaitLab.Success(gaitLabItems),
            mainParam = mainParamItem,
        )

        // The reverse of NO_HIGHLIGHTS_SYSTEM_ERROR: insights succeed and only the gait-lab tab
        // fails.
        SummaryPreviewCase.NO_GAIT_DATA_SYSTEM_ERROR -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Success(summaryItems),
            gaitLabState = SummaryListState.GaitLab.Error(
                tabErrorState("Gait data couldn’t be generated due to a system issue.")
            ),
            mainParam = mainParamItem,
        )

        // Both tabs fail with the same message. Secondary params are also hidden, since neither
        // tab has content to point to.
        SummaryPreviewCase.NO_TABS_SYSTEM_ERROR -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Error(
                tabErrorState("Full analysis couldn’t be generated due to a system issue.")
            ),
            gaitLabState = SummaryListState.GaitLab.Error(
                tabErrorState("Full analysis couldn’t be generated due to a system issue.")
            ),
            mainParam = mainParamItem.copy(
                showSecondaryParams = false
            )
        )

        // Same as NO_SCORE_CONNECTION_ERROR, but with the system-error banner.
        SummaryPreviewCase.NO_SCORE_SYSTEM_ERROR -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Success(summaryItems),
            gaitLabState = SummaryListState.GaitLab.Success(gaitLabItems),
            mainParam = noScoreMainParam(noScoreSystemErrorBannerDataPreview())
        )
        // Combines NO_SCORE_SYSTEM_ERROR's main parameter with NO_GAIT_DATA_SYSTEM_ERROR's failed
        // gait tab, so the insights tab is the only part that succeeds.
        SummaryPreviewCase.NO_SCORE_SYSTEM_ERROR_GAIT_FAIL -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Success(summaryItems),
            gaitLabState = SummaryListState.GaitLab.Error(
                tabErrorState("Gait data couldn’t be generated due to a system issue.")
            ),
            mainParam = noScoreMainParam(noScoreSystemErrorBannerDataPreview())
        )

        // Insights fail while gait lab succeeds. The main parameter is forced to a value of 75 in
        // the healthy colour, and its secondary params are replaced by a single "Gait Lab" entry
        // with number 0.
        SummaryPreviewCase.GAIT_LAB_ONLY -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Error(
                tabErrorState("No insights available for background records.")
            ),
            gaitLabState = SummaryListState.GaitLab.Success(gaitLabItems),
            mainParam = mainParamItem.copy(
                showSecondaryParams       = true,
                secondaryParamsOverride   = listOf(OSTTabData(title = "Gait Lab", number = 0)),
                showLetters               = false,
                mainParamValueOverride    = 75f,
                mainParamColorOverride    = healthHealthyP1
            )
        )

        // No main parameter is given. Only the loading flag is set, so the summary shows as
        // loading while both tabs load.
        SummaryPreviewCase.LOADING -> SummaryDevBundle(
            insightsState = SummaryListState.Insights.Loading,
            gaitLabState = SummaryListState.GaitLab.Loading,
            mainParam = null,
            isLoading = true,
        )
    }

/**
 * Only checks whether activeCase is null. When a case is active it shows a red pill reading "DEV
 * ●"; otherwise it shows a blue-grey pill reading "DEV". Clicking only calls onClick.
 */
@Composable
fun SummaryDevButton(
    modifier: Modifier = Modifier,
    activeCase: SummaryPreviewCase?,
    onClick: () -> Unit,
) {
    // Padding comes after clickable, so the whole pill, padding included, responds to taps.
    Box(
        modifier = modifier
            .background(
                if (activeCase != null) Color(0xFFE53935) else Color(0xFF546E7A),
                RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text       = if (activeCase != null) "DEV ●" else "DEV",
            color      = Color.White,
            fontSize   = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
    }
}

@Composable
fun SummaryDevPickerDialog(
    currentCase: SummaryPreviewCase?,
    onCaseSelected: (SummaryPreviewCase?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Back presses and taps outside the dialog go straight to onDismiss without calling
    // onCaseSelected, so the current case is kept.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape  = RoundedCornerShape(16.dp),
            color  = Color.White,
            modifier = Modifier.widthIn(max = 360.dp)
        ) {
            Column {
                Text(
                    text     = "Summary Preview Cases",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)
                )
                HorizontalDivider()
                // The rows are the reset row first, then one row per enum entry in declaration
                // order.
                LazyColumn {
                    item {
                        // Marked as selected when no preview case is active. Clicking it reports
                        // null, then dismisses the dialog.
                        DevCaseRow(
                            label      = "← Live Data (reset preview)",
                            isSelected = currentCase == null,
                            onClick    = { onCaseSelected(null); onDismiss() }
                        )
                        HorizontalDivider()
                    }
                    // A row is highlighted when its case equals currentCase. Its click reports the
                    // case before closing the dialog, the same order as the reset row.
                    items(SummaryPreviewCase.entries) { case ->
                        DevCaseRow(
                            label      = case.label,
                            isSelected = case == currentCase,
                            onClick    = { onCaseSelected(case); onDismiss() }
                        )
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/**
 * Draws one full-width picker row. isSelected switches the background tint, the dot colour, the
 * label colour and the font weight together.
 */
@Composable
private fun DevCaseRow(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // Padding is applied after clickable, so the whole padded row responds to taps, not only the
    // text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isSelected) Color(0xFFE3F2FD) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 8dp dot always takes up space and is only coloured when selected, so labels line up
        // across selected and unselected rows.
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(
                    if (isSelected) Color(0xFF1565C0) else Color.Transparent,
                    CircleShape
                )
        )
        // A selected label uses the same blue as its dot, in semibold. Other labels are dark grey
        // at normal weight.
        Text(
            text       = label,
            fontSize   = 13.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            color      = if (isSelected) Color(0xFF1565C0) else Color.DarkGray,
            modifier   = Modifier.padding(start = 10.dp)
        )
    }
}
