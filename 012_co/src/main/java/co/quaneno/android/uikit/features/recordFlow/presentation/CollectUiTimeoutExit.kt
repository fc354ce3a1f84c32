/*
 * Suspends while forwarding each UI-timeout signal to the cancelling, finishing collector.
 */
package co.quaneno.android.uikit.features.recordFlow.presentation

internal suspend fun collectUiTimeoutExit(fragment: RecordFlowFragment) {
    fragment.motionRecorderViewModel.onUiTimeoutExit.collect(UiTimeoutExitCollector(fragment))
}
