package co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording

/**
 * Forwards the click to the [onStopped] callback.
 */
internal class OnStoppedAction(private val onStopped: () -> Unit) : (() -> Unit) {
    /**
     * Holds no state; every invocation calls onStopped exactly once.
     */
    override fun invoke() {
        onStopped()
    }
}
