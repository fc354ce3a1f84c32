/*
 * Holds one tab's title, position index, optional icon resources and test tag.
 */
package co.quaneno.android.uikit.features.summary.components

data class OSTTabData(
    val title: String,
    val index: Int,
    val icon: Int? = null,
    val selectedIcon: Int? = null,
    val testTag: String? = null
)
