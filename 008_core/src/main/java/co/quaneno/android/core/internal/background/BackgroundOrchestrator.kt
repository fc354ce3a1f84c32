/*
 * Contract for background recording: callers register with a config, start recordings with a
 * Reason defaulting to QA, and observe activation and recording through StateFlows.
 */
package co.quaneno.android.core.internal.background

import kotlinx.coroutines.flow.StateFlow

internal interface BackgroundOrchestrator {
    val activated: StateFlow<Boolean>
    fun isRecording(): StateFlow<Boolean>

    fun enoughPermissions(): Boolean

    fun register(config: BackgroundOrchestratorConfig): Result<Unit>

    fun unregister()

    suspend fun startRecording(reason: Reason = Reason.QA): Result<Unit>
}
