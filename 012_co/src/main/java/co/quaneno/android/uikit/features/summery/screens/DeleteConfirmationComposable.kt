/*
 * Shows the delete-measurement confirmation dialog and wires its two callbacks to the same
 * visibility flag. Dismissing only clears the flag. Confirming deletes the measurement, runs the
 * back action and clears the flag.
 */
package co.quaneno.android.uikit.features.summery.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import co.quaneno.android.core.external.models.measurement.OSTMotionMeasurement
import co.quaneno.android.uikit.features.summery.presentation.SummeryViewModel

@Composable
internal fun DeleteConfirmationComposable(
    showDeleteMeasurementConfirmation: MutableState<Boolean>,
    motionMeasurement: OSTMotionMeasurement?,
    summeryViewModel: SummeryViewModel,
    backAction: () -> Unit,
) {
    // Keyed on the state object, so the dismiss action survives recomposition until a different
    // flag instance arrives; the confirm action below is rebuilt on every recomposition.
    val onDismiss = remember(showDeleteMeasurementConfirmation) { DismissConfirmationAction(showDeleteMeasurementConfirmation) }
    DeleteMeasurementConfirmationDialog(
        onDismiss = onDismiss,
        onConfirm = DeleteMeasurementAction(
            motionMeasurement = motionMeasurement,
            summeryViewModel = summeryViewModel,
            backAction = backAction,
            showDeleteMeasurementConfirmation = showDeleteMeasurementConfirmation
        ),
    )
}
