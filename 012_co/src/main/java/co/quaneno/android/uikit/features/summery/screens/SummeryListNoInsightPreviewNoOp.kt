/*
 * A shared callback object that does nothing when invoked.
 */
package co.quaneno.android.uikit.features.summery.screens

internal object SummeryListNoInsightPreviewNoOp : () -> Unit {
    override operator fun invoke() = Unit
}
