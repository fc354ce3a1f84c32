/*
 * Pairs a button's label text with the callback used as its action.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class BrandButtonData(
    val text: TextData,
    val action: () -> Unit
)
