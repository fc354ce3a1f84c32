/*
 * Provides a page-index callback that accepts any page and does nothing.
 */
package co.quaneno.android.uikit.features.summery.components

internal object WalkScoreToolBarIndexLambda : (Int) -> Unit {
    override fun invoke(page: Int) = Unit
}
