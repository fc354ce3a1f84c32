/*
 * Provides a developer-only switch for the Summary screen: an enum of named preview cases, a
 * mapping from each case to a bundle of mocked list states and header data, and two composables
 * for choosing a case. The composables take the current case as input and report choices through
 * callbacks, so the caller owns the selected case and passes it back in to keep the button marker
 * and the highlighted row in sync. A null case means live data. toDevBundle turns a non-null case
 * into the mocked SummaryDevBundle.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import co.quaneno.android.uikit.utils.mainParamItem
import co.quaneno.android.uikit.utils.gaitLabItems
import co.quaneno.android.uikit.utils.summaryItems
import co.quaneno.android.uikit.utils.minimalAnalysisBannerDataPreview
import co.quaneno.android.uikit.utils.noScoreConnectionErrorBannerDataPreview
import co.quaneno.android.uikit.utils.noScoreSystemErrorBannerDataPreview

// ── Preview state model ──────────────────────────────────────────────────────

/**
 * Each case maps to one distinct combination of Summary screen state signals,
 * selectable in [SummaryDevPickerDialog].
 */
@Suppress("UNUSED")
enum class SummaryPreviewCase(val label: String) {
    /** Minimal analysis: partial success + gait lab loading + tabs hidden + minimal analysis banner */
    MINIMAL_ANALYSIS("Skipped recording"),

    /** TUG partial recording: partial success + no banner */
    PARTIAL_WALK_TUG("Partial recording (TUG-only)"),

    /** All tabs successful */
    FULL_WALK("Full walk — all green"),

    /** Tab failure: connection error */
    CONNECTION_ERROR_HIGHLIGHTS("Highlights — Connection error"),

    /** No score with a connection error banner — tabs all successful */
    NO_SCORE_CONNECTION_ERROR("No Score + Connection error (LOGIC-72)"),

    /** Tab failure: no highlights — system issue */
    NO_HIGHLIGHTS_SYSTEM_ERROR("No highlights — system error"),

    /** Tab failure: no gait data — system issue */
    NO_GAIT_DATA_SYSTEM_ERROR("No gait data — system error"),

    /** Both tabs failed with system issue, Full Analysis not available */
    NO_TABS_SYSTEM_ERROR("No tabs — system error (LOGIC-59)"),

    /** No Score System Error in banner — tabs all successful */
    NO_SCORE_SYSTEM_ERROR("No Score + System error (LOGIC-73)"),

    /** No Score System Error in banner — gait data failed */
    NO_SCORE_SYSTEM_ERROR_GAIT_FAIL("No Score + System error + Gait fail (LOGIC-73)"),

    /** Highlights error shown — background recording, single Gait Lab tab */
    GAIT_LAB_ONLY("Background recording (LOGIC-71)"),

    /** Initial load — highlights + gait lab both loading */
    LOADING("Loading — spinner state"),
}

// ── Data bundle returned by SummaryPreviewCase.toDevBundle() ──────────────────

internal data class SummaryDevBundle(
    val insights: SummaryListState,
    val gaitLab: SummaryListState,
    val partialState: SummaryListState? = null,
    val mainParam: MainParamItem?,
    val isLoading: Boolean = false,
    /** Optional note describing the case */
    val note: String? = null,
)

// ── Mapping: case → mocked data ──────────────────────────────────────────────

private fun tabErrorState(message: String) = EmptyStateData(
    message = TextData(message, 18.sp, FontWeight.W400),
)

/**
 * Builds the header for every no-score case from the shared mainParamItem sample. It clears the
 * score, forces a gray score color and attaches the given banner. Passing null leaves the header
 * with no banner.
 */
private fun noScoreMainParam(banner: AnalysisBannerData?) =
    mainParamItem.copy(
        score = null,
        scoreColor = Color.Gray,
        analysisBannerData = banner,
    )

/**
 * The when covers every enum value, so adding a case without a branch fails to compile. Each
 * branch builds a new bundle. partialState, isLoading and note keep their defaults (null, false,
 * null) unless a branch sets them. Only LOADING leaves mainParam null and sets isLoading true.
 */
internal fun SummaryPreviewCase.toDevBundle(): SummaryDevBundle = when (this) {

    /**
     * One Partial.Success instance serves as both insights and partialState, so the two always
     * match. Gait lab stays loading.
     */
    SummaryPreviewCase.MINIMAL_ANALYSIS -> {
        val partial = SummaryListState.Partial.Success(
            title = "Partial walk",
            subtitle = "We couldn’t record enough data for a full analysis.",
            progress = 1247,
            progressSubtitle = "00:30",
        )
        // The header copy hides the progress bar, tab border, tabs and divider. It drops the score
        // and attaches the minimal analysis banner, which is the only banner among the partial
        // cases.
        SummaryDevBundle(
            insights = partial,
            gaitLab = SummaryListState.GaitLab.Loading,
            partialState = partial,
            mainParam = mainParamItem.copy(
                isShowProgressBar = false,
                showTabtBorder = false,
                tabs = emptyList(),
                showHorizontalDivider = false,
                isHighlighted = false,
                isPartialSuccess = true,
                score = null,
                analysisBannerData = minimalAnalysisBannerDataPreview()
            ),
            note = null,
        )
    }

    /**
     * Uses the same header overrides as MINIMAL_ANALYSIS, except that the banner is explicitly
     * null.
     */
    SummaryPreviewCase.PARTIAL_WALK_TUG -> {
        // Only title and subtitle are given here, so the progress fields keep whatever defaults
        // Partial.Success declares.
        val partial = SummaryListState.Partial.Success(
            title = "Partial data captured",
            subtitle = "Great job! You completed a TUG. Some components were not captured.\n\nWould you like to save this measurement?"
        )
        SummaryDevBundle(
            insights = partial,
            gaitLab = SummaryListState.GaitLab.Loading,
            partialState = partial,
            mainParam = mainParamItem.copy(
                isShowProgressBar = false,
                showTabtBorder = false,
                tabs = emptyList(),
                showHorizontalDivider = false,
                isHighlighted = false,
                isPartialSuccess = true,
                score = null,
                analysisBannerData = null
            ),
        )
    }

    /**
     * Baseline case: both tabs succeed with the shared sample lists, and the header sample is
     * unmodified. The other full-walk cases differ from it only in the fields they replace.
     */
    SummaryPreviewCase.FULL_WALK -> SummaryDevBundle(
        insights = SummaryListState.Insights.Success(summaryItems),
        gaitLab = SummaryListState.GaitLab.Success(gaitLabItems),
        mainParam = mainParamItem,
    )

    /**
     * Only the insights tab fails; gait lab and header match FULL_WALK.
     */
    SummaryPreviewCase.CONNECTION_ERROR_HIGHLIGHTS -> SummaryDevBundle(
        insights = SummaryListState.Insights.Error(
            tabErrorState("A connection error occurred, so only partial data is shown now. The complete data will be available via your history tab soon.")
        ),
        gaitLab = SummaryListState.GaitLab.Success(gaitLabItems),
        mainParam = mainParamItem,
    )

    /**
     * Both tabs succeed, so the failure is visible only through the no-score header and its
     * connection error banner.
     */
    SummaryPreviewCase.NO_SCORE_CONNECTION_ERROR -> SummaryDevBundle(
        insights = SummaryListState.Insights.Success(summaryItems),
        gaitLab = SummaryListState.GaitLab.Success(gaitLabItems),
        mainParam = noScoreMainParam(noScoreConnectionErrorBannerDataPreview()),
    )

    /**
     * Same shape as CONNECTION_ERROR_HIGHLIGHTS; only the error message differs.
     */
    SummaryPreviewCase.NO_HIGHLIGHTS_SYSTEM_ERROR -> SummaryDevBundle(
        insights = SummaryListState.Insights.Error(
            tabErrorState("Highlights couldn’t be generated due to a system issue.")
        ),
        gaitLab = SummaryListState.GaitLab.Success(gaitLabItems),
        mainParam = mainParamItem,
    )

    /**
     * Mirror of NO_HIGHLIGHTS_SYSTEM_ERROR: insights succeed and gait lab fails.
     */
    SummaryPreviewCase.NO_GAIT_DATA_SYSTEM_ERROR -> SummaryDevBundle(
        insights = SummaryListState.Insights.Success(summaryItems),
        gaitLab = SummaryListState.GaitLab.Error(
            tabErrorState("Gait data couldn’t be generated due to a system issue.")
        ),
        mainParam = mainParamItem,
    )

    /**
     * Both tabs carry the identical message. The header copy turns off the tab border, and that is
     * its only override.
     */
    SummaryPreviewCase.NO_TABS_SYSTEM_ERROR -> SummaryDevBundle(
        insights = SummaryListState.Insights.Error(
            tabErrorState("Full analysis couldn’t be generated due to a system issue.")
        ),
        gaitLab = SummaryListState.GaitLab.Error(
            tabErrorState("Full analysis couldn’t be generated due to a system issue.")
        ),
        mainParam = mainParamItem.copy(showTabtBorder = false),
    )

    /**
     * Same as NO_SCORE_CONNECTION_ERROR, but with the system error banner.
     */
    SummaryPreviewCase.NO_SCORE_SYSTEM_ERROR -> SummaryDevBundle(
        insights = SummaryListState.Insights.Success(summaryItems),
        gaitLab = SummaryListState.GaitLab.Success(gaitLabItems),
        mainParam = noScoreMainParam(noScoreSystemErrorBannerDataPreview()),
    )

    /**
     * Differs from NO_SCORE_SYSTEM_ERROR only in the failed gait lab tab.
     */
    SummaryPreviewCase.NO_SCORE_SYSTEM_ERROR_GAIT_FAIL -> SummaryDevBundle(
        insights = SummaryListState.Insights.Success(summaryItems),
        gaitLab = SummaryListState.GaitLab.Error(
            tabErrorState("Gait data couldn’t be generated due to a system issue.")
        ),
        mainParam = noScoreMainParam(noScoreSystemErrorBannerDataPreview()),
    )

    /**
     * Insights fail, but the header replaces its tabs with a single tab labeled Gait Lab. It keeps
     * the border and sets a fixed score of 75 with the healthy theme color.
     */
    SummaryPreviewCase.GAIT_LAB_ONLY -> SummaryDevBundle(
        insights = SummaryListState.Insights.Error(
            tabErrorState("No insights available for background records.")
        ),
        gaitLab = SummaryListState.GaitLab.Success(gaitLabItems),
        mainParam = mainParamItem.copy(
            showTabtBorder = true,
            tabs = listOf(OSTTabData("Gait Lab", 0)),
            score = 75f,
            scoreColor = healthHealthyP1,
        ),
    )

    /**
     * Both tabs are loading and there is no header data at all.
     */
    SummaryPreviewCase.LOADING -> SummaryDevBundle(
        insights = SummaryListState.Insights.Loading,
        gaitLab = SummaryListState.GaitLab.Loading,
        mainParam = null,
        isLoading = true,
    )
}

// ── Composables ───────────────────────────────────────────────────────────────

/** Small rounded debug trigger button; marked while a preview case is active. */
@Composable
fun SummaryDevButton(
    modifier: Modifier = Modifier,
    activeCase: SummaryPreviewCase?,
    onClick: () -> Unit,
) {
    // Both the background and the label check only activeCase != null, so any selected case marks
    // the button the same way. clickable comes before padding, so the padded area is part of the
    // tap target.
    Box(
        modifier = modifier
            .background(
                color = if (activeCase != null) Color(0xFFE53935) else Color(0xFF546E7A),
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label gains a dot marker while a preview case is active.
        Text(
            text = if (activeCase != null) "DEV ●" else "DEV",
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp,
        )
    }
}

/** Scrollable list of all [SummaryPreviewCase] values. Tapping one reports it via [onCaseSelected] and dismisses. */
@Composable
fun SummaryDevPickerDialog(
    currentCase: SummaryPreviewCase?,
    onCaseSelected: (SummaryPreviewCase?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Back presses and outside taps call only onDismiss, so the current selection stays unchanged.
    Dialog(onDismissRequest = onDismiss) {
        // Width is capped at 360dp, and both elevations are zeroed so the surface draws flat
        // white.
        Surface(
            modifier = Modifier.widthIn(max = 360.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            Column {
                Text(
                    text = "Summary Preview Cases",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )

                HorizontalDivider()

                // The list starts with one extra row that is not an enum value, followed by one
                // row per enum entry.
                LazyColumn {
                    // "Live Data" clears the selected preview case
                    item {
                        // This row is selected when currentCase is null. Tapping it reports null
                        // first and then dismisses, in the same order as the case rows.
                        DevCaseRow(
                            label = "← Live Data (reset preview)",
                            isSelected = currentCase == null,
                            onClick = { onCaseSelected(null); onDismiss() },
                        )
                        HorizontalDivider()
                    }
                    // entries yields every enum value in declaration order, so a new case appears
                    // here without any change to this code. The case's label is the only text
                    // shown.
                    items(SummaryPreviewCase.entries) { case ->
                        DevCaseRow(
                            label = case.label,
                            isSelected = case == currentCase,
                            onClick = { onCaseSelected(case); onDismiss() },
                        )
                        // A divider follows every row, including the last one.
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/**
 * Renders one picker entry. Selection changes the row background, dot color, text color and font
 * weight together.
 */
@Composable
private fun DevCaseRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (isSelected) Color(0xFFE3F2FD) else Color.Transparent)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The 8dp dot always takes up space and is transparent when unselected, so labels line up
        // in both states.
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(
                    color = if (isSelected) Color(0xFF1565C0) else Color.Transparent,
                    shape = CircleShape,
                )
        )
        // The 10dp start padding keeps a fixed gap between the dot and the label.
        Text(
            text = label,
            modifier = Modifier.padding(start = 10.dp),
            color = if (isSelected) Color(0xFF1565C0) else Color.DarkGray,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
