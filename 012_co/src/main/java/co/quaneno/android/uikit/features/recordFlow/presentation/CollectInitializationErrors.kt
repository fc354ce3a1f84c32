/*
 * Suspends while forwarding each initialization-error signal to the collector that cancels and
 * finishes the activity.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

internal suspend fun collectInitializationErrors(fragment: RecordFlowFragment) {
    fragment.motionRecorderViewModel.onInitializationError.collect(InitializationErrorCollector(fragment))
}
