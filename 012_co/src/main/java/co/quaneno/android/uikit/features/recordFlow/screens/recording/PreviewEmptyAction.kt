/*
 * A no-op callback that does nothing when invoked.
 */
package co.quaneno.android.uikit.features.recordFlow.screens.recording

private object PreviewEmptyAction: () -> Unit { override fun invoke() {} }
