/*
 * Groups an integer icon value, a title, and a list of recommendation texts.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class Recommendation(
    val icon: Int,
    val title: String,
    val recommendations: List<String>
)
