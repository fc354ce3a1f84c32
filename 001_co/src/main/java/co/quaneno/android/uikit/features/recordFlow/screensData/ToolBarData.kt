/*
 * Describes a toolbar: optional start icon, title and trailing icons.
 */
package co.quaneno.android.uikit.features.recordFlow.screensData

data class ToolBarData(
    val startIcon: IconData? = null,
    val title: TextData? = null,
    val endIcons: List<IconData>? = null,
)
