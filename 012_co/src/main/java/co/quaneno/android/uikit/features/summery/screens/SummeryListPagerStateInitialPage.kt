/*
 * A supplier object that always returns the fixed page index 2.
 */
package co.quaneno.android.uikit.features.summery.screens

internal object SummeryListPagerStateInitialPage : () -> Int {
    override operator fun invoke(): Int {
        return 2
    }
}
