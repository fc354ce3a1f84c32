/*
 * Defines background-recording control: two boolean StateFlows report status, while register and
 * the suspending startRecording return success or failure as a Result, with QA as the default
 * reason.
 */
package co.quaneno.android.core.monitoring.background

import kotlin.Result
import kotlin.Unit
import kotlinx.coroutines.flow.StateFlow

interface BackgroundOrchestrator {
    val isRecording: StateFlow<Boolean>
    val activated: StateFlow<Boolean>
    fun enoughPermissions(): Boolean
    fun register(config: BackgroundOrchestratorConfig): Result<Unit>
    fun unregister()
    /** Returns Result.success or Result.failure. */
    suspend fun startRecording(reason: Reason = Reason.QA): Result<Unit>
}
