/*
 * Private singleton object usable as a () -> Unit callback; calling it has no effect.
 */
package co.quaneno.android.uikit.features.summery.screens

private object PreviewNoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
