/*
 * Shows the manual sit-to-stand report flow for one recording: a repetitions picker, or an error
 * screen once a submission has failed. The caller passes the view model's current state. The
 * caller also runs handleSubmitted on each state, so the recording's id goes out once the view
 * model reports success.
 */
package co.quaneno.android.uikit.features.summary.screens.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import co.quaneno.android.uikit.R
import co.quaneno.android.uikit.common.components.WheelPickerScreen
import co.quaneno.android.uikit.data.DataFactory
import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.UiKitScreen
import co.quaneno.android.uikit.features.summary.presentation.StsFailureType
import co.quaneno.android.uikit.features.summary.presentation.StsManualReportState
import co.quaneno.android.uikit.features.summary.presentation.StsManualReportViewModel
import unnamed.Palette

/** The repetitions picker; after a failed submission, the connectivity or server error screen, which exits. */
@Composable
internal fun StsManualReportContent(
    route: StsManualReportDestination,
    viewModel: StsManualReportViewModel,
    state: StsManualReportState,
    context: Context,
    palette: Palette,
    applyTopToolBarPadding: Boolean,
    onExitOnFailure: () -> Unit,
) {
    // failureType takes priority over the picker: once it is set, the picker no longer shows.
    when (state.failureType) {
        // onExitOnFailure is passed both to the screen's own action and as the back handler, so
        // either way of leaving ends the flow.
        StsFailureType.Network -> UiKitScreen(DataFactory.errorConnectivityScreenData(context, onExitOnFailure), onBackPress = onExitOnFailure)
        StsFailureType.Server -> UiKitScreen(DataFactory.serverIssueScreenData(context, onExitOnFailure, null), onBackPress = onExitOnFailure)
        // With no failure, the picker opens on the value already chosen in state, else on the
        // route's value. For example, selectedValue 12 and route.initialValue 10 opens on 12.
        null -> WheelPickerScreen(
            title = stringResource(R.string.sts_enter_results_manually),
            initialValue = state.selectedValue ?: route.initialValue,
            onSave = { viewModel.submit(route.uuid, it) },
            isSubmitting = state.submitting,
            applyTopToolBarPadding = applyTopToolBarPadding,
        )
    }
}

/** Hands the reported measurement's id on once the report is in. */
internal fun handleSubmitted(
    state: StsManualReportState,
    viewModel: StsManualReportViewModel,
    route: StsManualReportDestination,
    onSubmitted: (recordId: String) -> Unit,
) {
    // Passes route.uuid, the same id that submit sent, only while state.submitted is true.
    if (state.submitted) onSubmitted(route.uuid)
}
