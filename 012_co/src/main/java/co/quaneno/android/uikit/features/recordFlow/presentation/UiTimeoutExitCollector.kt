/*
 * Ends the hosting activity as cancelled when the view model reports a UI timeout, adding an
 * exit-reason extra so the caller can tell this exit apart.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.app.Activity
import android.content.Intent

import kotlinx.coroutines.flow.FlowCollector

internal class UiTimeoutExitCollector(
    private val fragment: RecordFlowFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The result is set before finish so that it reaches the caller.
        fragment.requireActivity().setResult(
            Activity.RESULT_CANCELED,
            Intent().putExtra(
                "co.quaneno.android.uikit.EXTRA_EXIT_REASON",
                "ui_timeout"
            )
        )
        fragment.requireActivity().finish()
    }
}
