/*
 * Shows the summary screen inside a preview harness. A remembered preview case is turned into a
 * bundle of sample states, and those states feed Summary. A floating button opens a picker dialog.
 * Choosing a case replaces the remembered case, so the screen recomposes with the new data. The
 * toolbar's back and close icons both call the dismiss callback.
 */
package co.quaneno.android.uikit.features.summary.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.features.recordFlow.screensData.IconData
import co.quaneno.android.uikit.features.recordFlow.screensData.TextData
import co.quaneno.android.uikit.features.recordFlow.screensData.ToolBarData
import co.quaneno.android.uikit.ui.theme.LocalPalette

// ─────────────────────────────────────────────────────────────────────────────
// Public surface
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Standalone dev preview of [Summary].
 *
 * On open, defaults to [SummaryPreviewCase.FULL_WALK]. A floating button
 * (top-right, drawn above the summary) opens a picker that switches between
 * the preview cases without leaving the screen.
 *
 * Back / Close both call [onDismiss].
 */
@Composable
fun SummaryDevPreviewScreen(onDismiss: () -> Unit = {}) {
    // Uses remember rather than rememberSaveable, so the chosen case survives recomposition but
    // resets to FULL_WALK if the activity is recreated.
    var activeDevCase by remember { mutableStateOf(SummaryPreviewCase.FULL_WALK) }
    var showDevPicker by remember { mutableStateOf(false) }
    // Rebuilt from the active case on every recomposition rather than remembered; the nullable
    // type is handled by the fallbacks passed to Summary.
    val devBundle: SummaryDevBundle? = activeDevCase?.toDevBundle()

    // Keyed on onDismiss, so the toolbar data is rebuilt only when a different callback instance
    // arrives; otherwise the same object is reused.
    val toolBarData = remember(onDismiss) {
        ToolBarData(
            backIcon = IconData(R.drawable.ic_back_arrow, onClick = onDismiss),
            title = TextData("Summary Preview", 16.sp, FontWeight.W400),
            rightIcons = listOf(IconData(R.drawable.ic_close, onClick = onDismiss)),
        )
    }

    Box(modifier = Modifier.fillMaxSize().background(LocalPalette.current.neutral.m4)) {
        // If the bundle is null, the insights and gait lab states fall back to the FULL_WALK
        // bundle, the optional inputs become null and isLoading becomes false.
        Summary(
            modifier            = Modifier.fillMaxSize().background(LocalPalette.current.neutral.m3),
            insightsState       = devBundle?.insightsState
                ?: SummaryPreviewCase.FULL_WALK.toDevBundle().insightsState,
            gaitLabState        = devBundle?.gaitLabState
                ?: SummaryPreviewCase.FULL_WALK.toDevBundle().gaitLabState,
            partialDataState    = devBundle?.partialState,
            mainParameter       = devBundle?.mainParam,
            toolBarData         = toolBarData,
            isLoading           = devBundle?.isLoading ?: false,
            hallwayLengthText   = devBundle?.hallwayLengthText,
        )

        // Box draws children in order, so placing this after Summary, plus zIndex 10, keeps the
        // button above the summary content.
        SummaryDevButton(
            modifier  = Modifier.align(Alignment.TopEnd).padding(top = 68.dp, end = 8.dp).zIndex(10f),
            activeCase = activeDevCase,
            onClick    = { showDevPicker = true },
        )
        if (showDevPicker) {
            // The lambda passed here only updates the case; the picker closes only when the dialog
            // calls onDismiss.
            SummaryDevPickerDialog(
                activeCase     = activeDevCase,
                onCaseSelected = { activeDevCase = it },
                onDismiss      = { showDevPicker = false },
            )
        }
    }
}
