package co.quaneno.android.uikit.features.recordFlow.screensData

/**
 * Equality includes onClick, and lambdas compare by identity, so a fresh lambda makes otherwise
 * equal instances differ.
 */
data class BrandButtonData(
    val text: TextData,
    val enabled: Boolean = true,
    val testTag: String? = null,
    val onClick: () -> Unit,
)
