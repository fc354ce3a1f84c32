/*
 * Confirm handler for the delete dialog, callable as a no-argument function. When the measurement
 * has an id, it asks the view model to delete it, runs the back action and then hides the dialog.
 */
package co.quaneno.android.uikit.features.summery.screens

import android.util.Log

import androidx.compose.runtime.MutableState

import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summery.presentation.SummeryFragment
import co.quaneno.android.uikit.features.summery.presentation.SummeryViewModel

internal class DeleteMeasurementAction(
    private val motionMeasurement: OSTMotionMeasurement?,
    private val summeryViewModel: SummeryViewModel,
    private val backAction: () -> Unit,
    private val showDeleteMeasurementConfirmation: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        val id = motionMeasurement?.id
        // When the measurement or its id is null, nothing is deleted and the dialog stays open;
        // only a log line is written.
        if (id == null) {
            Log.i(SummeryFragment.TAG, "Cannot delete motion measurement, id is null")
        } else {
            summeryViewModel.deleteMotionMeasurement(id)
            // The back action runs before the flag is cleared.
            backAction()
            showDeleteMeasurementConfirmation.value = false
        }
    }
}
