/*
 * A file-private singleton callback whose invoke does nothing but return Unit.
 */
package co.quaneno.android.uikit.features.summery.screens

private object PreviewNoOpAction1 : () -> Unit {
    override fun invoke() = Unit
}
