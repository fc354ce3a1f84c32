package co.quaneno.android.uikit.features.summary.presentation

/**
 * Callback interface for dismiss events.
 */
interface OnDismissListener {
    /**
     * Called on dismiss.
     */
    fun onDismiss()
}
