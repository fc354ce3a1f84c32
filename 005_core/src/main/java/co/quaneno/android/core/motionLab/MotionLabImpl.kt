/*
 * Provides the motion-recording and measurement API by first checking that the SDK is in the
 * Identified state, then handing capture to a Recorder and upload, analysis and storage to
 * MotionMeasurementRepository. Callers see the session id, recorder state and step count through
 * the recorder's own StateFlows. Mock IMU and sensor-enhanced settings are kept here and are only
 * read when start() builds a new session. A typical flow is prepareForRecording, start, optional
 * addMarker calls, stop, then analyze on the session the recorder still reports; reset clears both
 * the repository's analyser state and the recorder.
 */
package co.quaneno.android.core.motionLab

import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTState
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import co.quaneno.android.core.motionLab.recorder.Recorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MotionLabImpl(
    private val recorder: Recorder,
    private val preferenceManager: PreferenceManager,
    private val motionMeasurementRepository: MotionMeasurementRepository,
    private val logger: OSTLogHandler,
    private val applicationScope: CoroutineScope,
    private val sdkState: StateFlow<OSTState>,
) : MotionLab {

    /**
     * Both settings are copied into the InappRecordingSession when start() builds it, so changing
     * them during a recording does not affect that session.
     */
    private var _mockIMU: OSTMockIMU = OSTMockIMU.NONE
    private var _sensorEnhancedMode: Boolean = false

    /**
     * The guards below read these delegates' current values, so each check reflects the recorder
     * or repository state at the moment of the call.
     */
    override val currentSessionId: StateFlow<String?> get() = recorder.currentSessionUuid
    override val recorderState: StateFlow<OSTRecorderState> get() = recorder.recorderState
    override val stepsCount: StateFlow<Int> get() = recorder.stepsCount
    override val analyserState: StateFlow<OSTAnalyserState>
        get() = motionMeasurementRepository.analyserState

    override suspend fun prepareForRecording(activityType: OSTActivityType): Boolean {
        // When the SDK is not Identified, the call returns false without touching the recorder;
        // otherwise the result is whatever the recorder returns.
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "prepareForRecording() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return false
        }
        logger.i(TAG, "prepareForRecording")
        return recorder.prepareForRecording(activityType)
    }

    override suspend fun start(
        activityType: OSTActivityType,
        durationMillis: Long,
        userInputMetadata: OSTUserInputMetaData?,
        customMetadata: Map<String, Any>?,
    ) {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "start() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        // Only RECORDING is rejected, so start() called in any other recorder state, including
        // right after stop(), builds and starts a new session.
        if (recorderState.value == OSTRecorderState.RECORDING) {
            logger.w(TAG, "start() called but recorder is already RECORDING, ignoring")
            return
        }
        logger.i(TAG, "MotionLab:start activityType=$activityType duration=$durationMillis")
        val rc = InappRecordingSession(
            activityType = activityType,
            userInputMetaData = userInputMetadata,
            customMetaData = customMetadata,
            isSensorEnhancedMode = _sensorEnhancedMode,
            mockIMU = _mockIMU,
        )
        // initialize() runs before every start, ahead of handing the recorder the session and the
        // caller's maximum duration.
        recorder.initialize()
        recorder.start(
            sessionBuilder = rc,
            maxDurationMillis = durationMillis,
        )
    }

    override suspend fun stop() {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "stop() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        // stop() only acts while RECORDING, so repeated calls are logged and dropped.
        if (recorderState.value != OSTRecorderState.RECORDING) {
            logger.w(TAG, "stop() called but recorder is not RECORDING, ignoring")
            return
        }
        logger.i(TAG, "MotionLab:stop")
        recorder.stop()
    }

    override fun reset() {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "reset() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        logger.i(TAG, "MotionLab:reset")
        // The repository's analyser state is cleared first and the recorder second; neither step
        // is conditional on the recorder's state.
        motionMeasurementRepository.resetState()
        recorder.reset()
    }

    override fun addMarker(marker: String) {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "addMarker() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        // Markers are only forwarded during an active recording; any other state drops them with a
        // warning.
        if (recorderState.value != OSTRecorderState.RECORDING) {
            logger.w(TAG, "addMarker() called but recorder is not RECORDING, ignoring")
            return
        }
        logger.i(TAG, "MotionLab:addMarker marker=$marker")
        recorder.addMarker(marker)
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, a fixed 30-minute value that does not depend on the
     * durationMillis passed to start().
     */
    override fun currentRecordingLimit(): Long = 30 * 60 * 1000L

    override suspend fun analyze(
        timeout: Long,
    ): OSTMotionMeasurement? {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "analyze() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return null
        }
        // The uuid comes from the recorder's current session, so analyze() targets the latest
        // session for as long as the recorder reports it; a null id means there is nothing to
        // analyze.
        val uuid = currentSessionId.value ?: run {
            logger.w(TAG, "analyze() called but no active session exists, ignoring")
            return null
        }
        // Any analyser state other than Idle rejects the call, so a second analyze cannot start
        // while the repository is busy.
        if (analyserState.value != OSTAnalyserState.Idle) {
            logger.w(TAG, "analyze() called but analyser is not Idle (${analyserState.value}), ignoring")
            return null
        }
        logger.i(TAG, "MotionLab:analyze uuid=$uuid timeout=$timeout")
        // The upload runs under NonCancellable, so cancelling the caller's coroutine does not
        // interrupt it; the caller only sees the cancellation after the upload returns.
        val uploadResult = withContext(NonCancellable) {
            motionMeasurementRepository.uploadSample(uuid)
        }
        // Any upload result other than Success returns null and skips analysis entirely.
        if (uploadResult !is UploadResult.Success) {
            return null
        }
        // The outcome of analyzeSample is not checked; the caller gets whatever the repository
        // holds for this uuid afterward, which may be null.
        motionMeasurementRepository.analyzeSample(uuid, timeout)
        return motionMeasurementRepository.getById(uuid)
    }

    override suspend fun readMotionMeasurements(request: OSTTimeRangedDataRequest?): List<OSTMotionMeasurement> {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "readMotionMeasurements() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return emptyList()
        }
        logger.i(TAG, "MotionLab:readMotionMeasurements request=$request")
        return motionMeasurementRepository.query(request)
    }

    override suspend fun readSingleMotionMeasurement(uuid: String): OSTMotionMeasurement? {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "readSingleMotionMeasurement() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return null
        }
        logger.i(TAG, "MotionLab:readSingleMotionMeasurement uuid=$uuid")
        return motionMeasurementRepository.getById(uuid)
    }

    override suspend fun updateMotionMeasurement(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData
    ) {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "updateMotionMeasurement() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        logger.i(TAG, "MotionLab:updateMotionMeasurement uuid=$uuid")
        motionMeasurementRepository.updateMetadata(uuid, userInputMetaData)
    }

    /**
     * Unlike analyze(), this runs no session, analyser-state or upload checks; it analyzes the
     * given uuid directly and passes the polling interval through.
     */
    override suspend fun analyzeMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long,
    ) {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "analyzeMotionMeasurement() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        logger.i(TAG, "MotionLab:analyzeMotionMeasurement uuid=$uuid")
        motionMeasurementRepository.analyzeSample(uuid, timeout, interval)
    }

    override fun deleteMotionMeasurement(uuid: String) {
        if (sdkState.value !is OSTState.Identified) {
            logger.w(TAG, "deleteMotionMeasurement() called but SDK is not in Identified state (${sdkState.value}), ignoring")
            return
        }
        logger.i(TAG, "MotionLab:deleteMotionMeasurement uuid=$uuid")
        // Deletion is launched on the application scope, so this function returns before the
        // delete finishes and the delete continues even if the caller's scope ends.
        applicationScope.launch {
            motionMeasurementRepository.delete(uuid)
        }
    }

    /**
     * onLogout and onForceSync skip the Identified guard, so they run in any SDK state.
     */
    internal suspend fun onLogout() {
        motionMeasurementRepository.clear()
    }

    internal suspend fun onForceSync() {
        motionMeasurementRepository.sync()
    }

    override fun setMockIMU(imu: OSTMockIMU) {
        logger.i(TAG, "MotionLab:setMockIMU imu=$imu")
        _mockIMU = imu
    }

    override fun setSensorEnhancedMode(enabled: Boolean) {
        logger.i(TAG, "MotionLab:setSensorEnhancedMode enabled=$enabled")
        _sensorEnhancedMode = enabled
    }

    override fun setMeasurementUnits(measurementSystem: OSTMeasurementSystem) {
        logger.i(TAG, "MotionLab:setMeasurementUnits measurementSystem=$measurementSystem")
        // The unit system is stored by its enum constant name.
        preferenceManager.setMeasurementsSystem(measurementSystem.name)
    }

    companion object {
        private const val TAG = "MotionLabImpl"
    }
}
