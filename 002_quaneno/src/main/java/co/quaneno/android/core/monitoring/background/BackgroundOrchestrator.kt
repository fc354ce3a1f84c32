package co.quaneno.android.core.monitoring.background

import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import kotlinx.coroutines.flow.StateFlow

interface BackgroundOrchestrator {
  /**
   * Callers that omit reason get Reason.QA, so any other trigger has to pass its reason
   * explicitly.
   */
  suspend fun startRecording(patientId: OSTPatientId, reason: Reason = Reason.QA): OSTResult<Unit>
  fun register(patientId: OSTPatientId, config: BackgroundOrchestratorConfig): OSTResult<Unit>
  fun unregister()
  fun registerActivityRecognitionOnly()
  fun enoughPermissions(): Boolean

  /**
   * True while background monitoring is activated.
   */
  val activated: StateFlow<Boolean>

  /**
   * True when the user-visible recording toggle should display as ON.
   */
  val isRecording: StateFlow<Boolean>

  /**
   * Re-evaluates whether monitoring should be resumed given the persisted activation
   * state and the current permission state.
   */
  fun resumeMonitoringIfEligible(): Boolean

  fun retryForegroundServiceStartIfPending(): Boolean
}
