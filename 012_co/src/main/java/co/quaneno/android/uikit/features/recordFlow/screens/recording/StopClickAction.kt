/*
 * Wraps onStopped as a function object that forwards each call to it.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

private class StopClickAction(private val onStopped: () -> Unit): () -> Unit {
    override fun invoke() = onStopped()
}
