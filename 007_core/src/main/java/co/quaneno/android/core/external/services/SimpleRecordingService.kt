/*
 * Public contract of the recorder. It exposes the log stream and the recorder state as flows, and
 * offers suspending start, stop and analyze calls.
 */
package co.quaneno.android.core.external.services

import co.quaneno.android.core.external.Annotations
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.recorder.RecordingService

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

@Annotations.Public
interface SimpleRecordingService {

    @co.quaneno.android.core.internal.Annotations.Internal
    val logs: SharedFlow<LogHandler.LogData>

    /**
     * As a StateFlow, this gives each new collector the current state at once and then every later
     * change.
     */
    @Annotations.Public
    val recorderState: StateFlow<RecordingService.RecorderState>


    @Annotations.Public
    suspend fun start(timeoutSec: Long): String?

    @Annotations.Public
    suspend fun stop()

    @Annotations.Public
    suspend fun analyze(): Walk?
}
