/*
 * Exposes motion recording and measurement handling to callers by handing recording control to
 * Recorder and the storage, upload and analysis of measurements to MotionMeasurementRepository,
 * and wrapping each outcome in OSTResult. A recording normally goes through prepareForRecording,
 * then start, which builds an InappRecordingSession from the mock-IMU and sensor-enhanced flags
 * held here, then stop. analyze and uploadWithoutAnalysis then need the recorder's current session
 * uuid and an Idle analyser, upload that sample, and read the stored measurement back. The class
 * also acts as a sync and logout subscriber, and it writes measurement units and
 * recording-notification settings to PreferenceManager.
 */
package co.quaneno.android.core.motionLab

import android.content.Context

import co.quaneno.android.core.LogoutSubscriber
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.PatientContext
import co.quaneno.android.core.SyncSubscriber
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.models.OSTNotificationSettings
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.getMessageOrClassName
import co.quaneno.android.core.monitoring.NotificationConfigType
import co.quaneno.android.core.monitoring.OSTCustomNotificationConfig
import co.quaneno.android.core.monitoring.OSTDefaultNotificationConfig
import co.quaneno.android.core.monitoring.OSTNativeNotificationConfig
import co.quaneno.android.core.monitoring.OSTNotificationConfig
import co.quaneno.android.core.monitoring.OSTNotificationConfigScope
import co.quaneno.android.core.monitoring.background.notification.NotificationIconResolver
import co.quaneno.android.core.monitoring.syncer.SyncScheduler
import co.quaneno.android.core.motionLab.data.repository.MotionMeasurementRepository
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import co.quaneno.android.core.motionLab.recorder.Recorder

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

/**
 * patientContext supplies the patient id for every repository call, and sdkScope runs deletions
 * that outlive the calling coroutine.
 */
internal class OSTMotionLabImpl(
    val patientContext: PatientContext,
    private val context: Context,
    private val recorder: Recorder,
    private val preferenceManager: PreferenceManager,
    private val motionMeasurementRepository: MotionMeasurementRepository,
    private val syncScheduler: SyncScheduler,
    private val logger: OSTLogHandler,
    private val sdkScope: CoroutineScope,
    val config: MotionLabConfig
) : OSTMotionLab, SyncSubscriber, LogoutSubscriber {

    /**
     * These two flags are only read when start builds a session, so setting them during a
     * recording affects only the next start.
     */
    private var _mockIMU: OSTMockIMU = OSTMockIMU.NONE
    private var _sensorEnhancedMode: Boolean = false

    companion object {
        private const val TAG = "MotionLabImpl"
    }

    /**
     * Each of these getters returns the recorder's or repository's own flow on every access, so
     * observers see the live state and no separate copy is kept here.
     */
    override val currentSessionId: StateFlow<String?>
        get() = recorder.currentSessionUuid

    override val recorderState: StateFlow<OSTRecorderState>
        get() = recorder.recorderState

    override val currentRecordingWindow: StateFlow<OSTRecordingWindow?>
        get() = recorder.currentRecordingWindow

    override val stepsCount: StateFlow<Int>
        get() = recorder.stepsCount

    override val analyserState: StateFlow<OSTAnalyserState>
        get() = motionMeasurementRepository.analyserState

    /**
     * The Boolean returned by the recorder is wrapped as a success, so a false result still
     * reaches the caller as OSTResult.Success(false).
     */
    override suspend fun prepareForRecording(activityType: OSTActivityType): OSTResult<Boolean> {
        logger.i(TAG, "prepareForRecording")
        return recorder.prepareForRecording(activityType).asSuccess()
    }

    override suspend fun start(
        activityType: OSTActivityType,
        durationMillis: Long,
        userInputMetadata: (OSTUserInputMetaDataScope.() -> Unit)?
    ): OSTResult<Unit> {
        // Only the RECORDING state is rejected, and any other recorder state goes on to a fresh
        // initialize and start.
        if (recorderState.value == OSTRecorderState.RECORDING) {
            logger.w(TAG, "start() called but recorder is already RECORDING, ignoring")
            return OSTError.Type.InvalidState.asErrorResult("Already recording")
        }
        logger.i(TAG, "MotionLab:start activityType=$activityType duration=$durationMillis")

        // A null builder yields a default OSTUserInputMetaData, and the session's customMetaData
        // is taken from the resolved input rather than built separately.
        val resolvedUserInput: OSTUserInputMetaData =
            userInputMetadata?.let { OSTUserInputMetaDataScope().apply(it).toOSTUserInputMetaData() }
                ?: OSTUserInputMetaData()

        // patientId is read once as a value snapshot here, while the repository calls in this
        // class are passed patientContext.oneStepPatientId itself.
        val session = InappRecordingSession(
            activityType = activityType,
            patientId = patientContext.oneStepPatientId.value,
            userInput = resolvedUserInput,
            customMetaData = resolvedUserInput.customMetadata,
            sensorEnhancedMode = _sensorEnhancedMode,
            mockIMU = _mockIMU,
        )
        // initialize is called before every start, so each session begins on a freshly initialized
        // recorder.
        recorder.initialize()
        recorder.start(session, durationMillis)
        return Unit.asSuccess()
    }

    /**
     * The state check runs before the duration check, so a call with durationMillis 0 while idle
     * returns InvalidState, not InvalidArgument.
     */
    override fun rescheduleAutoStop(durationMillis: Long): OSTResult<Unit> {
        if (recorderState.value != OSTRecorderState.RECORDING) {
            logger.w(TAG, "rescheduleAutoStop() called but recorder is not RECORDING, ignoring")
            return OSTError.Type.InvalidState.asErrorResult("Not recording")
        }
        if (durationMillis <= 0) {
            logger.w(TAG, "rescheduleAutoStop() called with non-positive duration, ignoring")
            return OSTError.Type.InvalidArgument
                .asErrorResult("durationMillis must be positive, was $durationMillis")
        }
        logger.i(TAG, "MotionLab:rescheduleAutoStop durationMillis=$durationMillis")
        recorder.rescheduleAutoStop(durationMillis)
        return Unit.asSuccess()
    }

    /**
     * This succeeds as soon as recorder.stop returns, and calling it outside RECORDING returns
     * InvalidState without touching the recorder.
     */
    override suspend fun stop(): OSTResult<Unit> {
        if (recorderState.value != OSTRecorderState.RECORDING) {
            logger.w(TAG, "stop() called but recorder is not RECORDING, ignoring")
            return OSTError.Type.InvalidState.asErrorResult("Not recording")
        }
        logger.i(TAG, "MotionLab:stop")
        recorder.stop()
        return Unit.asSuccess()
    }

    /**
     * reset runs in every recorder state: the repository's analyser state is cleared first, then
     * the recorder.
     */
    override fun reset(): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:reset")
        motionMeasurementRepository.resetState()
        recorder.reset()
        return Unit.asSuccess()
    }

    /**
     * Markers are only accepted while recording; the text is passed to the recorder unchanged.
     */
    override fun addMarker(marker: String): OSTResult<Unit> {
        if (recorderState.value != OSTRecorderState.RECORDING) {
            logger.w(TAG, "addMarker() called but recorder is not RECORDING, ignoring")
            return OSTError.Type.InvalidState.asErrorResult("Not recording")
        }
        logger.i(TAG, "MotionLab:addMarker marker=$marker")
        recorder.addMarker(marker)
        return Unit.asSuccess()
    }

    /**
     * The limit is a constant (30 × 60 × 1000 ms) and is not read from config or from the
     * recorder.
     */
    override fun currentRecordingLimit(): OSTResult<Long> {
        // 30 minutes
        return 1_800_000L.asSuccess()
    }

    /**
     * After a successful upload, analyzeSample waits up to timeout. Its return value is ignored,
     * so the result depends only on whether getById then finds the local record; if it does not,
     * the result is an Unknown error.
     */
    override suspend fun analyze(timeout: Long): OSTResult<OSTMotionMeasurement> {
        val uuid = when (val preFlight = validateSessionForUpload("analyze")) {
            is OSTResult.Success -> preFlight.data
            is OSTResult.Error -> return preFlight
        }
        logger.i(TAG, "MotionLab:analyze uuid=$uuid timeout=$timeout")
        return uploadSampleForSession(uuid) {
            motionMeasurementRepository.analyzeSample(
                patientId = patientContext.oneStepPatientId,
                uuid = uuid,
                timeout = timeout,
            )
            motionMeasurementRepository
                .getById(uuid)
                ?.asSuccess()
                ?: OSTError.Type.Unknown.asErrorResult("Sample analysis failed")
        }
    }

    /**
     * This takes the same validation and upload path as analyze but skips analyzeSample and
     * returns the local record as stored after upload.
     */
    override suspend fun uploadWithoutAnalysis(): OSTResult<OSTMotionMeasurement> {
        val uuid = when (val preFlight = validateSessionForUpload("uploadWithoutAnalysis")) {
            is OSTResult.Success -> preFlight.data
            is OSTResult.Error -> return preFlight
        }
        logger.i(TAG, "MotionLab:uploadWithoutAnalysis uuid=$uuid")
        return uploadSampleForSession(uuid) {
            motionMeasurementRepository.getById(uuid)?.asSuccess()
                ?: OSTError.Type.Unknown.asErrorResult("Uploaded sample not found locally")
        }
    }

    /**
     * caller is used only in log text. A missing session uuid returns InvalidArgument before the
     * analyser state is checked, so with no session and a busy analyser the caller gets
     * InvalidArgument.
     */
    private fun validateSessionForUpload(caller: String): OSTResult<String> {
        val uuid = currentSessionId.value ?: run {
            logger.w(TAG, "$caller() called but no active session exists, ignoring")
            return OSTError.Type.InvalidArgument.asErrorResult("uuid is null")
        }
        // Any analyser state other than Idle blocks a new upload or analysis for the current
        // session.
        if (analyserState.value != OSTAnalyserState.Idle) {
            logger.w(
                TAG,
                "$caller() called but analyser is not Idle (${analyserState.value}), ignoring",
            )
            return OSTError.Type.InvalidState
                .asErrorResult("Analyser state is ${analyserState.value} and not Idle")
        }
        return uuid.asSuccess()
    }

    /**
     * Only the upload runs under NonCancellable, and onUploaded runs outside it, so a cancelled
     * caller still completes the upload but may skip the follow-up analysis or read.
     */
    private suspend fun uploadSampleForSession(
        uuid: String,
        onUploaded: suspend () -> OSTResult<OSTMotionMeasurement>,
    ): OSTResult<OSTMotionMeasurement> {
        // The upload runs to completion even if the caller is cancelled.
        val uploadResult = withContext(NonCancellable) {
            motionMeasurementRepository.uploadSample(
                patientId = patientContext.oneStepPatientId,
                uuid = uuid,
            )
        }
        // UploadResult.Success hands off to onUploaded. FileTooSmall becomes an OSTMeasurement
        // error carrying OSTAnalysisError.Short.code. Every other result asks the sync scheduler
        // to run a motion-measurement sync now and then returns NetworkError.
        return when (uploadResult) {
            is UploadResult.Success -> onUploaded()
            is UploadResult.FileTooSmall -> OSTError.Type.OSTMeasurement(
                OSTAnalysisError.Short.code,
                uploadResult.error,
            ).asErrorResult("recording is too short to upload: ${uploadResult.error}")
            else -> {
                syncScheduler.triggerMotionMeasurementSyncNow()
                OSTError.Type.NetworkError
                    .asErrorResult("failed to upload sample to server: ${uploadResult.error}")
            }
        }
    }

    override suspend fun readMotionMeasurements(
        request: (OSTTimeRangedDataRequestScope.() -> Unit)?
    ): OSTResult<List<OSTMotionMeasurement>> {
        // A null request is passed to query as null rather than as an empty request.
        val resolvedRequest: OSTTimeRangedDataRequest? =
            request?.let { OSTTimeRangedDataRequestScope().apply(it).toOSTTimeRangedDataRequest() }

        logger.i(TAG, "MotionLab:readMotionMeasurements request=$resolvedRequest")

        return motionMeasurementRepository.query(resolvedRequest).asSuccess()
    }

    override suspend fun readSingleMotionMeasurement(
        uuid: String
    ): OSTResult<OSTMotionMeasurement> {
        logger.i(TAG, "MotionLab:readSingleMotionMeasurement uuid=$uuid")
        // The repository's OSTResult is returned as is, so its errors reach the caller unchanged.
        return motionMeasurementRepository.getByIdOrFetch(
            patientId = patientContext.oneStepPatientId,
            uuid = uuid,
        )
    }

    override suspend fun updateMotionMeasurement(
        uuid: String,
        userInputMetaData: OSTUserInputMetaDataScope.() -> Unit
    ): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:updateMotionMeasurement uuid=$uuid")
        // The builder is applied to a fresh scope, and success is returned once updateMetadata
        // returns, without checking any result from the repository.
        motionMeasurementRepository.updateMetadata(
            patientId = patientContext.oneStepPatientId,
            uuid = uuid,
            userInputMetaData = OSTUserInputMetaDataScope().apply(userInputMetaData).toOSTUserInputMetaData(),
        )
        return Unit.asSuccess()
    }

    override suspend fun analyzeMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long,
    ): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:analyzeMotionMeasurement uuid=$uuid")
        // As in updateMotionMeasurement, success only means analyzeSample returned; its result is
        // not inspected here.
        motionMeasurementRepository.analyzeSample(
            patientId = patientContext.oneStepPatientId,
            uuid = uuid,
            timeout = timeout,
            interval = interval,
        )
        return Unit.asSuccess()
    }

    override suspend fun selfReportMotionMeasurement(
        uuid: String,
        stsRepetitions: Int?,
        tugDurationSeconds: Int?,
    ): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:selfReportMotionMeasurement uuid=$uuid")
        // A Failure with errorCode null or 0 becomes NetworkError, and any other code, for example
        // 500, becomes ServerError(code = 500). Every non-Failure response falls through to the
        // refresh.
        when (val response = motionMeasurementRepository.selfReportMotionMeasurement(
            patientId = patientContext.oneStepPatientId,
            uuid = uuid,
            stsRepetitions = stsRepetitions,
            tugDurationSeconds = tugDurationSeconds,
        )) {
            is ApiResponse.Failure -> return if (response.errorCode == null || response.errorCode == 0) {
                // No HTTP status: treated as a network failure.
                OSTError.Type.NetworkError
                    .asErrorResult(response.error.getMessageOrClassName())
            } else {
                // The ServerError message comes from the failure's error message, while the result
                // text names the HTTP code.
                OSTError.Type.ServerError(
                    code = response.errorCode,
                    message = response.error.message,
                ).asErrorResult("Self-report failed with HTTP ${response.errorCode}")
            }
            else -> Unit   // success; refresh below
        }

        // Refresh the measurement after the self-report. A failure here does not
        // fail the already successful self-report. Cancellation is rethrown so
        // structured concurrency is kept.
        try {
            // The refresh uses fixed values, 30_000 ms for timeout and 1_000 ms for interval,
            // instead of values supplied by the caller.
            motionMeasurementRepository.analyzeSample(
                patientId = patientContext.oneStepPatientId,
                uuid = uuid,
                timeout = 30_000,
                interval = 1_000,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w(TAG, "selfReportMotionMeasurement: post-save refresh failed - ${e.getMessageOrClassName()}")
        }

        return Unit.asSuccess()
    }

    /**
     * The deletion is only launched here, so the returned success means the delete was started,
     * and a failure inside the launched coroutine does not reach the caller.
     */
    override fun deleteMotionMeasurement(uuid: String): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:deleteMotionMeasurement uuid=$uuid")
        sdkScope.launch {
            motionMeasurementRepository.delete(
                patientId = patientContext.oneStepPatientId,
                uuid = uuid,
            )
        }
        return Unit.asSuccess()
    }

    /**
     * Logout clears the local measurement repository and always reports success once clear
     * returns.
     */
    override suspend fun logout(): OSTResult<Unit> {
        motionMeasurementRepository.clear()
        return Unit.asSuccess()
    }

    /**
     * Sync delegates to the repository for the current patient and reports success once that call
     * returns.
     */
    override suspend fun sync(): OSTResult<Unit> {
        motionMeasurementRepository.sync(patientContext.oneStepPatientId)
        return Unit.asSuccess()
    }

    override fun setMockIMU(imu: OSTMockIMU): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:setMockIMU imu=$imu")
        // The value is stored here and only takes effect in the next start call.
        _mockIMU = imu
        return Unit.asSuccess()
    }

    override fun setSensorEnhancedMode(enabled: Boolean): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:setSensorEnhancedMode enabled=$enabled")
        // The value is stored here and only takes effect in the next start call.
        _sensorEnhancedMode = enabled
        return Unit.asSuccess()
    }

    override fun setMeasurementUnits(measurementSystem: OSTMeasurementSystem): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:setMeasurementUnits measurementSystem=$measurementSystem")
        // The unit system is stored as its enum name string.
        preferenceManager.measurementsSystem = measurementSystem.name
        return Unit.asSuccess()
    }

    override fun setCustomRecordingNotification(
        notificationConfig: (OSTNotificationConfigScope.() -> Unit)?
    ): OSTResult<Unit> {
        logger.i(TAG, "MotionLab:setCustomRecordingNotification")
        // A null builder resolves to a null config, which clears both the in-process setting and
        // every persisted notification field below.
        val resolvedConfig: OSTNotificationConfig? =
            notificationConfig?.let { OSTNotificationConfigScope().apply(it).toOSTNotificationConfig() }

        // Apply to the in-process notification settings.
        OSTNotificationSettings.inAppRecordingOSTNotificationConfig = resolvedConfig

        // Persist the config in preferences so it survives process death.
        when (resolvedConfig) {
            is OSTCustomNotificationConfig -> {
                // Only the custom type stores an app name, so the default and native branches
                // leave any app name stored earlier in place.
                preferenceManager.recordingNotificationConfigType = NotificationConfigType.CUSTOM
                preferenceManager.recordingNotificationAppName = resolvedConfig.appName
                persistRecordingIcon(resolvedConfig.icon)
            }
            is OSTDefaultNotificationConfig -> {
                preferenceManager.recordingNotificationConfigType = NotificationConfigType.DEFAULT
                persistRecordingIcon(resolvedConfig.icon)
            }
            is OSTNativeNotificationConfig -> {
                preferenceManager.recordingNotificationConfigType = NotificationConfigType.NATIVE
                persistRecordingIcon(resolvedConfig.icon)
            }
            null -> {
                // Cleared: wipe every recording notification field rather than just
                // the type, so no appName/icon leaks into the next configuration.
                preferenceManager.recordingNotificationConfigType = null
                preferenceManager.recordingNotificationAppName = null
                preferenceManager.setRecordingNotificationIcon(null, null)
            }
        }

        return Unit.asSuccess()
    }

    /**
     * Persists a chosen notification icon (a `drawable` resource id) together
     * with its entry name, so it survives process death.
     */
    private fun persistRecordingIcon(icon: Int) {
        // Both the drawable id and its entry name, as resolved from context, are stored with one
        // call.
        preferenceManager.setRecordingNotificationIcon(
            icon = icon,
            name = NotificationIconResolver.entryName(context, icon),
        )
    }
}
