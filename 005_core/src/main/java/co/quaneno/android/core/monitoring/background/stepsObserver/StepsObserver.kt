package co.quaneno.android.core.monitoring.background.stepsObserver

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 *
 * An interface to get updates on step count and walking state.
 */
internal interface StepsObserver {

  /**
   * Callers should check the returned Result, because a failed start is reported there.
   */
  fun start(): Result<Unit>

  fun stop()

  /**
   *
   * Will hold the current step count in a Shared flow that can be listened to for additional
   * information.
   */
  val stepCount: SharedFlow<Int>

  /**
   *
   * Will hold the current walking state in a State flow
   */
  val walkingState: StateFlow<Boolean?>
}
