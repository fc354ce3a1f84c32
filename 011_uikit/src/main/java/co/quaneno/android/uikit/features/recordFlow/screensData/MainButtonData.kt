/*
 * Has the same shape as BrandButtonData: label text plus a callback used as the action.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class MainButtonData(
    val text: TextData,
    val action: () -> Unit
)
