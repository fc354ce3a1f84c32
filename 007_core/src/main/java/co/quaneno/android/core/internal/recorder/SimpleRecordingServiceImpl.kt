/*
 * Exposes the recorder through a small public service. start creates an in-app session,
 * initializes and starts the recorder with a timeout in milliseconds, and remembers the session
 * id. analyze then uploads, analyzes and reads back the walk with that id. The state and log
 * streams are passed straight through from the recorder and the logger.
 */
package co.quaneno.android.core.internal.recorder

import co.quaneno.android.core.external.Annotations
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.SimpleRecordingService
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.repository.WalkRepository
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

@Annotations.Public
internal class SimpleRecordingServiceImpl(
        private val recordingService: RecordingService,
        private val walkRepo: WalkRepository,
        private val logger: LogHandler,
) : SimpleRecordingService {
    /**
     * Set only by start, so analyze always works on the id from the most recent start.
     */
    private var uuid: String = ""

    override val recorderState: StateFlow<RecordingService.RecorderState>
        get() = recordingService.recorderState

    override val logs: SharedFlow<LogHandler.LogData>
        get() = logger.logs

    override suspend fun start(timeoutSec: Long): String {
        val rc = RecordingSession(inapp = true)
        recordingService.initialize()
        // The seconds are converted to milliseconds, so 60 becomes 60000.
        recordingService.start(rc, timeoutSec * 1000)
        uuid = rc.uuid
        return uuid
    }

    override suspend fun stop() {
        recordingService.stop()
    }

    override suspend fun analyze(): Walk {
        // Each call is awaited in turn, so analysis runs after the upload and the walk is read
        // after both.
        walkRepo.uploadSample(uuid)
        walkRepo.analyzeSample(uuid)
        return walkRepo.getWalkById(uuid)
    }
}
