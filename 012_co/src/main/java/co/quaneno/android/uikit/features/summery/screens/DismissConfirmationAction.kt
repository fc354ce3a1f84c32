/*
 * Function object that closes the delete confirmation by setting the shared visibility flag to
 * false.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.runtime.MutableState

internal class DismissConfirmationAction(
    private val showDeleteMeasurementConfirmation: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDeleteMeasurementConfirmation.value = false
    }
}
