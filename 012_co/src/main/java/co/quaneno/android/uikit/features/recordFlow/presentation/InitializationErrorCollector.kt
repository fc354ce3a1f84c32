/*
 * Ends the hosting activity as cancelled, with no result data, whenever the view model signals an
 * initialization error.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

import android.app.Activity

import kotlinx.coroutines.flow.FlowCollector

internal class InitializationErrorCollector(
    private val fragment: RecordFlowFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.requireActivity().setResult(Activity.RESULT_CANCELED)
        fragment.requireActivity().finish()
    }
}
