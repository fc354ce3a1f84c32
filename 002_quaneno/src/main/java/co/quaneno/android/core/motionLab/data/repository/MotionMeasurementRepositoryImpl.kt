/*
 * Keeps motion measurements in a local store and sends them to a remote source. It also waits on
 * the remote source for analysis results and pulls server records back into the local store. A
 * single analyser state flow carries progress: uploadSample moves it to Uploading, then to Failed
 * on any error. On success it leaves the state at Uploading for analyzeSample, which moves it to
 * Analyzing and then to Analyzed or Failed; resetState returns it to Idle. sync first pushes
 * pending uploads through that same uploadSample path, so a sync also drives the shared state. It
 * then pages remote records modified since the patient's last successful sync into local storage,
 * which query and getById read from. Each step also emits logger events and analytics.
 */
package co.quaneno.android.core.motionLab.data.repository

import android.accounts.NetworkErrorException
import android.util.Log
import co.quaneno.android.core.OSTError
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.OSTPatientId
import co.quaneno.android.core.OSTResult
import co.quaneno.android.core.asErrorResult
import co.quaneno.android.core.asSuccess
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.data.datasources.remote.models.requests.MotionMeasurementSelfReportRequest
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.getMessageOrClassName
import co.quaneno.android.core.common.utils.toDateString
import co.quaneno.android.core.common.utils.toDeviceTimestamp
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTTimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTUserInputMetaData
import co.quaneno.android.core.motionLab.data.local.MotionLabLocalDataSource
import co.quaneno.android.core.motionLab.data.remote.MotionLabRemoteDataSource
import co.quaneno.android.core.motionLab.recorder.InappRecordingSession
import co.quaneno.android.core.motionLab.toResultState
import co.quaneno.android.core.platform.analytics.AnalyticsService
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Minimum duration in seconds checked against metadata.seconds in uploadSample. A missing value
 * counts as 0, so it fails this check too.
 */
private const val MIN_MEASUREMENT_LENGTH = 3

@Suppress("TooManyFunctions")
internal class MotionMeasurementRepositoryImpl(
    private val localDataSource: MotionLabLocalDataSource,
    private val remoteDataSource: MotionLabRemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
    private val analytics: AnalyticsService,
    private val fileProvider: FileHandler
) : MotionMeasurementRepository {
    /**
     * One state holder shared by every upload, analysis and sync call in this instance. Each call
     * writes its latest phase here, and analyserState exposes it typed as a read-only StateFlow.
     */
    private val _analyserState = MutableStateFlow<OSTAnalyserState>(OSTAnalyserState.Idle)

    override val analyserState: StateFlow<OSTAnalyserState>
        get() = _analyserState

    /**
     * Turns a stored path into a File through the file handler, which validateFile and the remote
     * upload then use.
     */
    private fun loadFile(dataPath: String) = fileProvider.loadFile(dataPath)

    /**
     * Every state change except resetState goes through here, so each transition appears in the
     * debug log.
     */
    private fun updateAnalyserState(state: OSTAnalyserState) {
        logger.d(TAG, "update analyserState to $state")
        _analyserState.value = state
    }

    /**
     * Runs the insert on the IO dispatcher. The stored event is logged only after the insert
     * returns, so an insert that throws propagates with no event.
     */
    override suspend fun storeSample(recordingSession: InappRecordingSession) {
        withContext(Dispatchers.IO) {
            localDataSource.insertMotionMeasurement(recordingSession)
            logger.event(
                event = SdkEvent.MOTION_MEASUREMENT_STORED,
                tag = TAG,
                extras = mapOf("uuid" to recordingSession.uuid)
            )
        }
    }

    /**
     * The checks run in a fixed order: the record exists, its duration is long enough, its path is
     * present and the file validates. Each failure logs an abort, sets a Failed state and returns
     * a matching UploadResult. On success it stamps the upload time locally and returns Success.
     */
    override suspend fun uploadSample(patientId: OSTPatientId, uuid: String): UploadResult {
        logger.event(
            SdkEvent.MOTION_MEASUREMENT_UPLOAD_START,
            TAG,
            Log.DEBUG,
            extras = mapOf("uuid" to uuid)
        )
        updateAnalyserState(OSTAnalyserState.Uploading)
        // Polls the local store every 300 ms for up to 5000 ms, so a record inserted just before
        // or alongside this call can still be found. That is roughly 17 attempts before it gives
        // up with null.
        val measurement = tryGetMotionMeasurement(300, 5000) {
            localDataSource.getMotionMeasurement(uuid)
        }

        if (measurement == null) {
            val message = "measurement_not_found"
            logger.event(
                SdkEvent.MOTION_MEASUREMENT_UPLOAD_ABORTED,
                TAG,
                Log.ERROR,
                extras = mapOf("uuid" to uuid, "reason" to "measurement_not_found"),
                throwable = FileNotFoundException("measurement not found")
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    FileNotFoundException(message),
                    OSTAnalyserError.General(message = message)
                )
            )
            return UploadResult.FileNotFound("File not found")
        } else {
            logger.event(
                SdkEvent.MOTION_MEASUREMENT_DETAILS,
                TAG,
                Log.DEBUG,
                extras = mapOf(
                    "uuid" to uuid,
                    "data_path" to (measurement.metadata.dataPath ?: "null")
                )
            )
        }

        // Worked case: seconds = 2, or null read as 0, is below 3 and aborts; seconds = 3
        // continues.
        if ((measurement.metadata.seconds ?: 0) < MIN_MEASUREMENT_LENGTH) {
            val message = "measurement_too_short"
            val offlineAbort = mapOf("uuid" to uuid, "reason" to message)
            logger.event(
                SdkEvent.MOTION_MEASUREMENT_UPLOAD_ABORTED,
                TAG,
                Log.ERROR,
                extras = offlineAbort,
                throwable = Exception("measurement is too short")
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    FileNotFoundException(message),
                    OSTAnalyserError.TooShort(message)
                )
            )
            // Only this abort path deletes the local record. The other aborts keep it, so a later
            // syncPendingUploads can try those again.
            localDataSource.deleteMotionMeasurement(uuid)
            return UploadResult.FileTooSmall(message)
        }

        // Uses the file handler's blank check rather than the String one. The dataPath!! below
        // depends on this check returning true for a null path.
        if (fileProvider.isNullOrBlank(measurement.metadata.dataPath)) {
            val message = "null_blank_path"
            logger.event(
                SdkEvent.MOTION_MEASUREMENT_UPLOAD_ABORTED,
                TAG,
                Log.ERROR,
                extras = mapOf("uuid" to uuid, "reason" to message),
                throwable = Exception("dataPath is null or blank")
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    FileNotFoundException(message),
                    OSTAnalyserError.General(message = message)
                )
            )
            return UploadResult.FileNotFound(message)
        }

        val file = loadFile(measurement.metadata.dataPath!!)
        // local file validation
        val validationResult = validateFile(file)
        // A failed validation is returned to the caller unchanged, for example FileTooBig, while
        // the analyser state always gets a General error.
        if (validationResult != UploadResult.Success) {
            val message = "file_validation_failed"
            logger.event(
                SdkEvent.MOTION_MEASUREMENT_UPLOAD_ABORTED,
                TAG,
                Log.ERROR,
                extras = mapOf(
                    "uuid" to uuid,
                    "reason" to message,
                    "validation_result" to validationResult.toString()
                ),
                throwable = Exception(validationResult.toString())
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    Exception(message),
                    OSTAnalyserError.General(message = message)
                )
            )
            return validationResult
        }
        // upload_begin and upload_complete share the same base properties. Seconds and steps are
        // added only when they are non-null.
        analytics.trackEvent(
            "network: upload_begin",
            buildMap {
                put("screen_name", "measurement")
                put("device_timestamp", Date().toDeviceTimestamp())
                put("perception_uuid", uuid)
                put("activity_name", measurement.type.analyticsName)
                measurement.metadata.seconds?.let { put("measurement_seconds", it) }
                measurement.metadata.steps?.let { put("steps", it) }
            }
        )
        // Wall-clock start for upload_ms, which covers only the remote upload call. For example, a
        // start of 1000 and an end of 3500 report 2500.
        val uploadStartMs = System.currentTimeMillis()
        val uploadResult =
            remoteDataSource.uploadInAppMotionMeasurement(patientId, uuid, measurement, file)
        analytics.trackEvent(
            eventName = "network: upload_complete",
            properties = buildMap {
                put("screen_name", "measurement")
                put("device_timestamp", Date().toDeviceTimestamp())
                put("perception_uuid", uuid)
                put("activity_name", measurement.type.analyticsName)
                measurement.metadata.seconds?.let { put("measurement_seconds", it) }
                measurement.metadata.steps?.let { put("steps", it) }
                put("success", uploadResult == UploadResult.Success)
                put("upload_ms", System.currentTimeMillis() - uploadStartMs)
            }
        )
        // Maps the upload failure onto an analyser error category. ClientNetworkUnavailable
        // becomes NetworkError, and the listed server and rate-limit results become ServerError.
        // Anything else becomes General; a null message becomes "" for the last two.
        if (uploadResult != UploadResult.Success) {
            val throwable = IllegalStateException(uploadResult.error)
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    throwable,
                    when (uploadResult) {
                        is UploadResult.ClientNetworkUnavailable ->
                            OSTAnalyserError.NetworkError(
                                error = NetworkErrorException(uploadResult.error),
                                message = uploadResult.error
                            )

                        is UploadResult.ServerNetworkUnavailable,
                        is UploadResult.Aws400,
                        is UploadResult.AwsNetworkError,
                        is UploadResult.Aws503,
                        is UploadResult.OneStepApiError,
                        is UploadResult.RateLimit,
                        is UploadResult.OneStepApi409 ->
                            OSTAnalyserError.ServerError(
                                error = NetworkErrorException(uploadResult.error),
                                message = uploadResult.error ?: ""
                            )

                        else -> OSTAnalyserError.General(
                            IllegalStateException(uploadResult.error),
                            uploadResult.error ?: ""
                        )
                    }
                )
            )
            return uploadResult
        }
        logger.event(
            SdkEvent.MOTION_MEASUREMENT_UPLOAD_SUCCESS,
            TAG,
            extras = mapOf("uuid" to uuid)
        )
        // Records the current time as the upload time. The analyser state stays at Uploading until
        // analyzeSample changes it.
        localDataSource.updateMotionMeasurementUploaded(uuid, Calendar.getInstance().time)
        return UploadResult.Success
    }

    /**
     * Repeats action until it returns non-null or the timeout has elapsed. The elapsed time is
     * checked before each attempt, so a timeout of 0 makes no attempt and returns null. There is
     * no delay after a successful attempt.
     */
    private suspend fun tryGetMotionMeasurement(
        interval: Long,
        timeout: Long,
        action: suspend () -> OSTMotionMeasurement?
    ): OSTMotionMeasurement? {
        val startTime = System.currentTimeMillis()
        while (System.currentTimeMillis() - startTime < timeout) {
            val ret = action()
            if (ret != null) return ret
            delay(interval.toDuration(DurationUnit.MILLISECONDS))
        }
        return null
    }

    /**
     * A missing file gives FileNotFound and an oversized one FileTooBig.
     */
    private fun validateFile(file: File): UploadResult {
        // Existence is checked first, so the size check only ever sees a file that exists.
        if (!fileProvider.fileExists(file)) {
            return UploadResult.FileNotFound("File not found")
        }
        if (fileProvider.isFileTooBig(file)) {
            return UploadResult.FileTooBig("File too large")
        }
        return UploadResult.Success
    }

    /**
     * Acts as an upsert. It updates the analysis fields of a record already stored, or otherwise
     * inserts the whole DTO, so results for a measurement with no local record are still kept.
     */
    private suspend fun updateMotionMeasurementAnalysis(uuid: String, result: MotionMeasurementDto) {
        val exists = localDataSource.getMotionMeasurement(uuid) != null
        if (exists) {
            localDataSource.updateMotionMeasurementAnalysis(uuid, result)
        } else {
            localDataSource.insertMotionMeasurement(result)
        }
    }

    /**
     * Records a successful analysis. Missing seconds or steps are reported as 0, and the
     * result-state, parameter and error sections are added only when the DTO carries them.
     */
    private fun analyticsOnNewResult(measurement: MotionMeasurementDto) {
        val properties = mutableMapOf<String, Any>(
            "uuid" to measurement.id,
            "success" to true,
            "activity_type" to measurement.type,
            "seconds" to (measurement.metadata.seconds ?: 0),
            "steps" to (measurement.metadata.steps ?: 0)
        )
        measurement.resultState?.let { rs ->
            properties["result_state"] = rs
            val state = rs.toResultState()
            // Keeps the raw result state alongside its resolved name, with "unknown" when
            // toResultState yields null.
            properties["result_state_name"] = state?.name ?: "unknown"
        }
        measurement.params?.let { params ->
            properties["parameter_count"] = params.size
            properties["walk_score_exists"] =
                params.containsKey(OSTParamName.WALKING_WALK_SCORE.columnName)
        }
        measurement.error?.let { error ->
            properties["analysis_error"] = error.code
            properties["analysis_error_message"] = error.message
        }
        analytics.trackEvent("perception_analysis_result", properties)
    }

    /**
     * Passes timeout and interval straight to the remote fetch. A failure caused by
     * TimeoutException becomes a Timeout error, and every other failure becomes a ServerError.
     */
    override suspend fun analyzeSample(patientId: OSTPatientId, uuid: String, timeout: Long, interval: Long) {
        updateAnalyserState(OSTAnalyserState.Analyzing)
        when (
            val result = remoteDataSource.getMotionMeasurement(patientId, uuid, timeout, interval)
        ) {
            is ApiResponse.Failure -> {
                analytics.trackEvent(
                    eventName = "perception_analysis_result",
                    properties = mapOf(
                        "uuid" to uuid,
                        "success" to false,
                        "message" to result.error.message.toString()
                    )
                )
                logger.event(
                    SdkEvent.MOTION_MEASUREMENT_ANALYSIS_ERROR,
                    TAG,
                    Log.WARN,
                    extras = mapOf(
                        "uuid" to uuid,
                        "error_type" to result.error::class.simpleName,
                        "error_message" to (result.error.message ?: "unknown"),
                        "is_timeout" to (result.error is TimeoutException)
                    )
                )
                val analyserError = when (result.error) {
                    is TimeoutException ->
                        OSTAnalyserError.Timeout(
                            error = result.error,
                            message = result.error.message.toString()
                        )

                    else ->
                        OSTAnalyserError.ServerError(
                            error = result.error,
                            message = result.error.message.toString()
                        )
                }
                updateAnalyserState(
                    OSTAnalyserState.Failed(
                        throwable = result.error,
                        error = analyserError
                    )
                )
            }

            is ApiResponse.Success -> {
                // Casts the success value to MotionMeasurementDto. The local store is updated
                // before the state becomes Analyzed, so an observer reacting to Analyzed can read
                // the stored result through getById.
                val dto = result.value as MotionMeasurementDto
                logger.event(
                    SdkEvent.MOTION_MEASUREMENT_ANALYSIS_SUCCESS,
                    TAG,
                    extras = mapOf(
                        "uuid" to uuid,
                        "result_state" to (dto.resultState?.toString() ?: "unknown")
                    )
                )
                updateMotionMeasurementAnalysis(uuid, dto)
                updateAnalyserState(OSTAnalyserState.Analyzed)
                analyticsOnNewResult(dto)
            }
        }
    }

    /**
     * The request, including null, is passed unchanged to the local source, which decides the
     * range.
     */
    override suspend fun query(request: OSTTimeRangedDataRequest?): List<OSTMotionMeasurement> {
        return localDataSource.readMotionMeasurements(request)
    }

    override suspend fun getById(uuid: String): OSTMotionMeasurement? {
        return localDataSource.getMotionMeasurement(uuid)
    }

    /**
     * Looks in local storage first. On a miss it asks the server for one record filtered by this
     * id, stores it, then reads it back locally so the caller gets the same form getById returns.
     */
    override suspend fun getByIdOrFetch(patientId: OSTPatientId, uuid: String): OSTResult<OSTMotionMeasurement> {
        val local = localDataSource.getMotionMeasurement(uuid)
        if (local != null) {
            return local.asSuccess()
        }
        logger.i(TAG, "measurement not cached locally, fetching from server", mapOf("uuid" to uuid))
        val response = remoteDataSource.getMotionMeasurements(
            patientId = patientId,
            cursor = null,
            descending = null,
            limit = 1,
            modified = null,
            id = uuid
        )
        when (response) {
            is ApiResponse.Failure -> {
                logger.event(
                    SdkEvent.GET_MOTION_MEASUREMENTS_FAILED,
                    TAG,
                    Log.ERROR,
                    throwable = response.error,
                    extras = mapOf(
                        "uuid" to uuid,
                        "error_message" to (response.error.message ?: "unknown"),
                        "error_type" to response.error::class.simpleName
                    )
                )
                // A failure that carries an error code becomes ServerError with that code, for
                // example 404 giving ServerError(404). A failure without a code becomes
                // NetworkError.
                val serverResult = response.errorCode?.let { code ->
                    OSTError.Type.ServerError(
                        code = code,
                        message = response.error.message
                    ).asErrorResult(
                        message = response.error.getMessageOrClassName()
                    )
                }
                return serverResult ?: OSTError.Type.NetworkError.asErrorResult(
                    message = response.error.getMessageOrClassName()
                )
            }
            is ApiResponse.Success -> {
                // The page is filtered by id again. If no row matches, the result is NotFound
                // rather than some other record.
                val dto = response.value.results.find { it.id == uuid }
                    ?: return OSTError.Type.NotFound.asErrorResult("Measurement with id $uuid not found")
                localDataSource.insertMotionMeasurement(dto)
                val stored = localDataSource.getMotionMeasurement(uuid)
                return stored?.asSuccess()
                    ?: OSTError.Type.Unknown.asErrorResult("Could not store measurement $uuid fetched from server")
            }
        }
    }

    /**
     * Pending uploads are pushed before remote pages are pulled.
     */
    override suspend fun sync(patientId: OSTPatientId) {
        syncPendingUploads()
        getRemoteMotionMeasurements(patientId)
    }

    /**
     * Only pending records that have a key in the uuid-to-patient map are uploaded. A key with a
     * blank patient id deletes the record locally instead. A record with no key is skipped and
     * kept.
     */
    override suspend fun syncPendingUploads() {
        val uuidToPatientId = localDataSource.getPendingUploadPatientIds()
        val pending = localDataSource.getPendingUploads()
        pending.forEach { measurement ->
            if (!uuidToPatientId.containsKey(measurement.id)) return@forEach
            val patientId = uuidToPatientId[measurement.id]
            if (patientId.isNullOrBlank()) {
                logger.w(TAG, "dropping pending upload with no captured patient to avoid misattribution uuid=${measurement.id}")
                localDataSource.deleteMotionMeasurement(measurement.id)
                return@forEach
            }
            // uploadSyncedSample catches exceptions, so one failing item does not stop the loop.
            // Each item still passes through uploadSample and overwrites the shared analyser
            // state.
            uploadSyncedSample(OSTPatientId.fromString(patientId), measurement)
        }
    }

    /**
     * The local metadata is written before the remote update. The walk course length is sent in a
     * separate remote call only when it is set.
     */
    override suspend fun updateMetadata(patientId: OSTPatientId, uuid: String, userInputMetaData: OSTUserInputMetaData) {
        localDataSource.updateLocalMotionMeasurementMetaData(uuid, userInputMetaData)
        remoteDataSource.updateMotionMeasurement(
            patientId = patientId,
            perceptionId = uuid,
            notes = userInputMetaData.note,
            tags = userInputMetaData.tags,
            levelOfAssistance = userInputMetaData.levelOfAssistance,
            assistiveDevice = userInputMetaData.assistiveDevice,
            customMetadata = userInputMetaData.customMetadata
        )
        userInputMetaData.walkCourseLength?.let {
            remoteDataSource.updateWalkCourseLength(
                patientId = patientId,
                perceptionId = uuid,
                walkCourseLength = it
            )
        }
        // Analytics records only whether each field was present, not its value.
        analytics.trackEvent(
            eventName = "perception_updated",
            properties = mapOf(
                "uuid" to uuid,
                "note" to (userInputMetaData.note != null),
                "tags" to (!userInputMetaData.tags.isNullOrEmpty()),
                "assistive_device" to (userInputMetaData.assistiveDevice != null),
                "level_of_assistance" to (userInputMetaData.levelOfAssistance != null),
                "walk_course_length" to (userInputMetaData.walkCourseLength != null)
            )
        )
    }

    override suspend fun selfReportMotionMeasurement(
        patientId: OSTPatientId,
        uuid: String,
        stsRepetitions: Int?,
        tugDurationSeconds: Int?
    ): ApiResponse<Any> {
        val request = MotionMeasurementSelfReportRequest(
            stsRepetitions = stsRepetitions,
            tugDurationSeconds = tugDurationSeconds
        )
        // Analytics is tracked only on Success. The ApiResponse is returned unchanged in every
        // case.
        val result = remoteDataSource.motionMeasurementSelfReport(patientId, uuid, request)
        if (result is ApiResponse.Success) {
            analytics.trackEvent(
                eventName = "perception_updated",
                properties = mapOf(
                    "uuid" to uuid,
                    "self_report" to true,
                    "sts_repetitions" to (stsRepetitions != null),
                    "tug_duration_seconds" to (tugDurationSeconds != null)
                )
            )
        }
        return result
    }

    /**
     * Deletes the local record before the remote one.
     */
    override suspend fun delete(patientId: OSTPatientId, uuid: String) {
        localDataSource.deleteMotionMeasurement(uuid)
        remoteDataSource.deleteMotionMeasurement(patientId, uuid)
        analytics.trackEvent(eventName = "perception_deleted", properties = mapOf("uuid" to uuid))
    }

    /**
     * Incremental pull: the last sync time, formatted in UTC, is sent as the modified filter,
     * while a stored value of 0 or less sends null and fetches everything. Pages of FETCH_LIMIT
     * are requested in descending order until nextCursor is null. For example, 2500 records arrive
     * as pages of 1000, 1000 and 500.
     */
    private suspend fun getRemoteMotionMeasurements(patientId: OSTPatientId) {
        var success = true
        var nextCursorString: String? = null
        val lastSyncTimestamp = preferenceManager.lastMotionMeasurementSync(patientId.value)
        val timestampString = if (lastSyncTimestamp > 0) {
            lastSyncTimestamp.toDateString(TimeZone.getTimeZone("UTC"))
        } else {
            null
        }
        do {
            logger.event(SdkEvent.GET_MOTION_MEASUREMENTS_START, TAG, Log.DEBUG)
            when (
                val getSampleResults = remoteDataSource.getMotionMeasurements(
                    patientId = patientId,
                    cursor = nextCursorString,
                    limit = FETCH_LIMIT,
                    descending = true,
                    modified = timestampString
                )
            ) {
                is ApiResponse.Success -> {
                    logger.event(
                        SdkEvent.GET_MOTION_MEASUREMENTS_SUCCESS,
                        TAG,
                        extras = mapOf(
                            "records_count" to getSampleResults.value.results.size,
                            "next_cursor" to (getSampleResults.value.nextCursor ?: "none")
                        )
                    )
                    // Each record is inserted on its own, so a failing insert is logged and
                    // skipped without stopping the page.
                    getSampleResults.value.results.forEach {
                        try {
                            localDataSource.insertMotionMeasurement(it)
                        } catch (e: Exception) {
                            logger.event(
                                SdkEvent.ERROR_INSERTING_MOTION_MEASUREMENT,
                                TAG,
                                Log.ERROR,
                                throwable = e,
                                extras = mapOf(
                                    "error_message" to (e.message ?: "unknown"),
                                    "error_type" to e::class.simpleName
                                )
                            )
                        }
                    }
                    nextCursorString = getSampleResults.value.nextCursor
                }
                is ApiResponse.Failure -> {
                    logger.event(
                        SdkEvent.GET_MOTION_MEASUREMENTS_FAILED,
                        TAG,
                        Log.ERROR,
                        throwable = getSampleResults.error,
                        extras = mapOf(
                            "error_message" to (getSampleResults.error.message ?: "unknown"),
                            "error_type" to getSampleResults.error::class.simpleName,
                            "pagination_cursor" to (nextCursorString ?: "none")
                        )
                    )
                    // A failed page ends paging and leaves the stored sync time unchanged, so the
                    // next sync asks for the same modified range again.
                    success = false
                    break
                }
            }
        } while (nextCursorString != null)
        if (success) {
            // The new sync time is taken only after every page succeeded.
            val now = System.currentTimeMillis()
            preferenceManager.setLastMotionMeasurementSync(patientId.value, now)
            logger.event(SdkEvent.MOTION_MEASUREMENTS_SYNC_FINISH, TAG, extras = mapOf("finish_timestamp" to now.toDateString(dateFormat = "yyyy-MM-dd")))
        }
    }

    /**
     * Clears the local records and every per-patient sync time, so the next sync refetches
     * everything.
     */
    override suspend fun clear() {
        localDataSource.clearLocalMotionMeasurements()
        preferenceManager.clearMotionMeasurementSyncTimestamps()
    }

    /**
     * Sets the state directly, bypassing updateAnalyserState, so this reset is not logged.
     */
    override fun resetState() {
        _analyserState.value = OSTAnalyserState.Idle
    }

    /**
     * Turns each UploadResult from uploadSample into a log event. Exceptions are caught and logged
     * so the caller's loop keeps going. FileTooSmall is logged as a warning and the other failures
     * as errors.
     */
    private suspend fun uploadSyncedSample(patientId: OSTPatientId, m: OSTMotionMeasurement) {
        logger.event(
            SdkEvent.MOTION_MEASUREMENT_SYNC_WALK,
            TAG,
            extras = mapOf("uuid" to m.id)
        )
        try {
            val uploadResult = uploadSample(patientId, m.id)
            when (uploadResult) {
                is UploadResult.Success -> {
                    logger.event(
                        SdkEvent.MOTION_MEASUREMENT_SAMPLE_UPLOADED,
                        TAG,
                        extras = mapOf("uuid" to m.id)
                    )
                }

                is UploadResult.FileTooSmall -> {
                    logger.event(
                        SdkEvent.MOTION_MEASUREMENT_RECORDING_TOO_SMALL,
                        TAG,
                        Log.WARN,
                        extras = mapOf("uuid" to m.id)
                    )
                }

                is UploadResult.Failure -> {
                    logger.event(
                        SdkEvent.MOTION_MEASUREMENT_UPLOAD_ERROR,
                        TAG,
                        Log.ERROR,
                        throwable = uploadResult.throwable,
                        extras = mapOf(
                            "uuid" to m.id,
                            "error_type" to uploadResult.throwable::class.simpleName
                        )
                    )
                }
                is UploadResult.Aws400,
                is UploadResult.Aws503,
                is UploadResult.AwsNetworkError,
                is UploadResult.ClientNetworkUnavailable,
                is UploadResult.CorruptedPerception,
                is UploadResult.FileNotFound,
                is UploadResult.FileTooBig,
                is UploadResult.OneStepApi409,
                is UploadResult.OneStepApiError,
                is UploadResult.RateLimit,
                is UploadResult.ServerNetworkUnavailable -> {
                    logger.event(
                        SdkEvent.MOTION_MEASUREMENT_UPLOAD_ERROR,
                        TAG,
                        Log.ERROR,
                        throwable = Exception(uploadResult.error ?: "unknown error"),
                        extras = mapOf(
                            "uuid" to m.id,
                            "upload_result" to uploadResult.toString(),
                            "error_message" to (uploadResult.error ?: "unknown")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            logger.event(
                SdkEvent.MOTION_MEASUREMENT_UPLOAD_FAILED,
                TAG,
                Log.ERROR,
                throwable = e,
                extras = mapOf(
                    "uuid" to m.id,
                    "error_message" to (e.message ?: "unknown"),
                    "error_type" to e::class.simpleName
                )
            )
        }
    }

    companion object {
        /**
         * TAG falls back to a literal name if simpleName is null. FETCH_LIMIT is the page size
         * sent to the server.
         */
        val TAG = MotionMeasurementRepositoryImpl::class.simpleName ?: "MotionMeasurementRepositoryImpl"
        val FETCH_LIMIT = 1000
    }
}
