/*
 * Declares a background recorder contract with observable recorder state, an initialize step and a
 * suspending run for one recording session.
 */
package co.quaneno.android.core.monitoring.background

import kotlinx.coroutines.flow.StateFlow

interface BackgroundRecorder {
  val recorderState: StateFlow<BackgroundRecorderState>

  fun initialize()

  /**
   * The default timeout works out to 60 * 60 * 1000 = 3,600,000 ms.
   */
  suspend fun blockingRun(
    patientId: String,
    recordingSession: BgRecordingSession,
    timeout: Long = 60 * 60 * 1000L, // 1 hour default
    immediateSync: Boolean = false,
  )
}
