/*
 * Wraps the view model's short-hallway warning setter as a Boolean callback, so a caller can hold
 * it as an ordinary function value.
 */
package co.quaneno.android.uikit.features.recordFlow.screens

import co.quaneno.android.uikit.features.recordFlow.screens.flowScreens.recording.MotionRecorderViewModel

internal class SuppressShortHallwayWarningHandler(
  private val viewModel: MotionRecorderViewModel,
) : (Boolean) -> Unit {
  /**
   * Forwards each value unchanged, and every call reaches the view model.
   */
  override fun invoke(value: Boolean) =
      viewModel.onSuppressShortHallwayWarningChanged(value)
}
