/*
 * Describes one tab: its title, its index, and optional integer icons for the normal and selected
 * states.
 */
package co.quaneno.android.uikit.features.summary.components

data class OSTTabData(
    val title: String,
    val index: Int,
    val icon: Int? = null,
    val selectedIcon: Int? = null
)
