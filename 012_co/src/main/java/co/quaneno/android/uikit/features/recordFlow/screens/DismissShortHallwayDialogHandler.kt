/*
 * Wraps the view model's short-hallway dialog dismissal as a no-argument function value that
 * callers can hold as a callback.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel

internal class DismissShortHallwayDialogHandler(
  private val viewModel: MotionRecorderViewModel,
) : () -> Unit {
  /**
   * Holds no state besides the view model reference.
   */
  override fun invoke() = viewModel.dismissShortHallwayDialog()
}
