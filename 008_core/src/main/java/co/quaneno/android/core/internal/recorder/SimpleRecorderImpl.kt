/*
 * Adapts the internal Recorder and MotionMeasurementRepository to the public OSTRecorder
 * interface. start wraps its arguments in an in-app OSTRecordingSession, then initializes and
 * starts the recorder, and keeps the session's uuid. analyze later uses that uuid to upload the
 * recorded sample, run the analysis and read back the measurement, so start must come before
 * analyze. Recorder and analyser state are passed straight through from the recorder and the
 * repository, and reset clears both.
 */
package co.quaneno.android.core.internal.recorder

import android.util.Log
import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.external.services.OSTRecorder
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.internal.utils.PreferenceManager

val TAG = SimpleRecorderImpl::class.simpleName ?: "SimpleRecorderImpl"

class SimpleRecorderImpl internal constructor(private val recorder: Recorder,
                         private val motionMeasurementRepo: MotionMeasurementRepository,
                         private val preferencesManager: PreferenceManager,
                         private val logger: OSTLogHandler
) : OSTRecorder {

    /**
     * Id of the session begun by the latest start call; analyze reads it, and it is only replaced
     * once recorder.start has returned.
     */
    private var uuid: String = ""

    override val recorderState get() = recorder.recorderState
    override val stepsCount get() = recorder.stepsCount
    override val analyserState get() = motionMeasurementRepo.analyserState

    override suspend fun prepareForRecording(activityType: OSTActivityType): Boolean {
        logger.d(TAG, "prepareForRecording called for activityType: $activityType")
        return recorder.prepareForRecording(activityType)
    }

    override suspend fun start(activityType: OSTActivityType,
                               duration: Long?,
                               sensorEnhancedMode: Boolean,
                               userInputMetadata: OSTUserInputMetaData?,
                               customMetadata: Map<String, Any>?) {

        val rc = OSTRecordingSession(
            activityType = activityType,
            sensorEnhancedMode = sensorEnhancedMode,
            userInput = userInputMetadata,
            customMetaData = customMetadata,
            inapp = true
        )

        recorder.initialize()
        // A null duration falls back to the stored recorder limit, so both the log and the start
        // call then use preferencesManager.recorderLimitMs.
        Log.d(TAG, "SimpleRecorderImpl start ${duration ?: preferencesManager.recorderLimitMs}")
        recorder.start(rc, duration ?: preferencesManager.recorderLimitMs)
        uuid = rc.uuid
    }

    override suspend fun stop() {
        recorder.stop()
    }

    override fun reset() {
        motionMeasurementRepo.resetState()
        recorder.reset()
    }

    override suspend fun analyze(timeout: Long): OSTMotionMeasurement? {
        // Only an Idle analyser accepts new work; any other state is logged and thrown as
        // IllegalStateException rather than returned as null.
        if(analyserState.value != OSTAnalyserState.Idle) {
            val exception = IllegalStateException("Analyser is busy")
            logger.e(TAG, "Analyser is busy", exception)
            throw exception
        }

        val result = motionMeasurementRepo.uploadMotionMeasurementSample(uuid)
        // Any upload result other than Success ends the call with null, so no analysis runs for a
        // sample that was not uploaded.
        if(result !is UploadResult.Success) {
            return null
        }

        motionMeasurementRepo.analyzeMotionMeasurement(uuid, timeout)
        return motionMeasurementRepo.getMotionMeasurementById(uuid)
    }

    override fun currentRecordingLimit(): Long = preferencesManager.recorderLimitMs

    override fun addMarker(marker: String) {
        logger.d(TAG, "addMarker $marker")
        recorder.addMarker(marker)
    }
}
