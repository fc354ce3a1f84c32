/*
 * Styled tokens forming one list line, bulleted unless isBulleted is set false.
 */
package co.quaneno.android.uikit.ui.components

data class BulletedItem(
    val tokens: List<StyledToken>,
    val isBulleted: Boolean = true
)
