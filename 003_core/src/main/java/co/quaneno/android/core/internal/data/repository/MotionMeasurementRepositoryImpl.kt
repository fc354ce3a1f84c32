/*
 * Moves motion measurements between a local store, a remote service and data files on disk, and
 * publishes an analyser state flow while it does so. A recording is first stored locally. Upload
 * then reads it back with retries, checks its duration, path and file, and sends it to the remote
 * source. Analysis then fetches the remote result, writes it into the local record and reports it
 * to analytics. Sync uploads the pending local records one after another, then pages through
 * remote records changed since the stored last sync time. Upload, analysis and sync all write the
 * same state flow, which only resetState returns to Idle.
 */
package co.quaneno.android.core.internal.data.repository

import android.accounts.NetworkErrorException

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.external.models.OSTUserInputMetaData
import co.quaneno.android.core.external.models.aggregate.TimeRangedDataRequest
import co.quaneno.android.core.motionLab.OSTMotionMeasurement
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import co.quaneno.android.core.motionLab.toResultState
import co.quaneno.android.core.motionLab.OSTAnalyserError
import co.quaneno.android.core.motionLab.OSTAnalyserState
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.files.FileHandler
import co.quaneno.android.core.internal.utils.toDateString

import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds no measurement data itself: every read and write goes through the injected local, remote,
 * preference and file collaborators, and the only state kept here is the analyser state flow.
 */
internal class MotionMeasurementRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    private val fileProvider: FileHandler
) : MotionMeasurementRepository {

    /**
     * The TAG falls back to a fixed string when simpleName is null. FETCH_LIMIT is the page size
     * passed to each remote list request during sync.
     */
    companion object {
        val TAG = MotionMeasurementRepositoryImpl::class.simpleName ?: "MotionMeasurementRepositoryImpl"
        val FETCH_LIMIT = 1000
    }

    /**
     * Starts as Idle. Only updateAnalyserState and resetState write the mutable flow, and callers
     * see it through the read-only analyserState view.
     */
    private val _analyserState = MutableStateFlow<OSTAnalyserState>(OSTAnalyserState.Idle)
    override val analyserState: StateFlow<OSTAnalyserState> = _analyserState

    /**
     * Runs on the IO dispatcher. lastInAppWalk is written only after the insert returns, so an
     * insert that throws leaves the preference unchanged.
     */
    override suspend fun storeMotionMeasurementSample(
        recordingSession: OSTRecordingSession,
        time: Long
    ) = withContext(Dispatchers.IO) {
        localDataSource.insertMotionMeasurement(recordingSession)
        preferenceManager.lastInAppWalk = time
        logger.i(TAG, "motion_measurement_stored", mapOf("perception_uuid" to recordingSession.uuid))
    }

    /**
     * The checks run in a fixed order: the record exists, it lasts at least 10 seconds, its path
     * is not blank, and its file exists and is not too big. Only then is the upload attempted.
     * Each failure sets a Failed state and returns a matching UploadResult. A successful upload
     * does not change the state, so it stays Uploading until another call changes it.
     */
    override suspend fun uploadMotionMeasurementSample(uuid: String): UploadResult {
        logger.d(TAG, "motion_measurement_upload_start", mapOf("perception_uuid" to uuid))
        updateAnalyserState(OSTAnalyserState.Uploading)
        // Retry reading the measurement until it appears or the timeout passes
        val dbMotionMeasurement = tryGetMotionMeasurement(
            retryAfter = 300L,
            timeout = 5_000L
        ) { localDataSource.getMotionMeasurement(uuid) }

        // A null here means the record never appeared within the 5-second window. With instant
        // reads that is about 17 attempts, at 0, 300, … 4800 ms.
        if (dbMotionMeasurement == null) {
            logger.e(TAG, "motion_measurement_upload_aborted", FileNotFoundException("measurement not found"), mapOf("perception_uuid" to uuid, "reason" to "measurement_not_found"))
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    throwable = FileNotFoundException("measurement_not_found"),
                    error = OSTAnalyserError.General(
                        message = "measurement_not_found"
                    )
                )
            )
            return UploadResult.FileNotFound("File not found")
        }
        // This non-null local lets the rest of the method use the record without repeated null
        // checks.
        val motionMeasurement: OSTMotionMeasurement = dbMotionMeasurement
        logger.d(
            TAG, "motion_measurement_details", mapOf(
                "perception_uuid" to uuid,
                "data_path" to (motionMeasurement.metadata.dataPath ?: "null")
            )
        )
        //ignore files under 10 seconds
        if ((motionMeasurement.metadata.seconds ?: 0) < 10) {
            logger.e(TAG, "motion_measurement_upload_aborted", Exception("measurement is too short"), mapOf("perception_uuid" to uuid, "reason" to "measurement_too_short"))
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    throwable = FileNotFoundException("measurement_too_short"),
                    error = OSTAnalyserError.TooShort(
                        message = "measurement_too_short"
                    )
                )
            )
            // A missing seconds value counts as 0, so it is rejected too. For example, 9 seconds
            // is rejected and 10 passes. This is the only failure path that deletes the local
            // record; the others leave it in place.
            localDataSource.deleteMotionMeasurement(uuid)
            return UploadResult.FileTooSmall("measurement_too_short")
        }

        if (fileProvider.isNullOrBlank(motionMeasurement.metadata.dataPath)) {
            logger.e(TAG, "motion_measurement_upload_aborted", Exception("dataPath is null or blank"), mapOf("perception_uuid" to uuid, "reason" to "null_blank_path"))
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    throwable = FileNotFoundException("null_blank_path"),
                    error = OSTAnalyserError.General(
                        message = "null_blank_path"
                    )
                )
            )
            return UploadResult.FileNotFound("null_blank_path")
        }

        // The !! relies on fileProvider.isNullOrBlank having returned true for a null path above.
        val validPath: String = motionMeasurement.metadata.dataPath!!

        val dataFile = loadFile(validPath)
        // validateFile returns Success or a failure result, and any failure result is handed back
        // to the caller unchanged.
        val fileValidationResult = validateFile(dataFile)
        if (fileValidationResult != UploadResult.Success) {
            logger.e(TAG, "motion_measurement_upload_aborted", Exception(fileValidationResult.toString()), mapOf("perception_uuid" to uuid, "reason" to "file_validation_failed", "validation_result" to fileValidationResult.toString()))
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    throwable = Exception("file_validation_failed"),
                    error = OSTAnalyserError.General(
                        message = "file_validation_failed"
                    )
                )
            )
            return fileValidationResult
        }

        val result = remoteDataSource.uploadInAppMotionMeasurement(
            uuid = uuid,
            motionMeasurement = motionMeasurement,
            file = dataFile
        )

        // The failure is sorted into an error category. A missing client network becomes
        // NetworkError. The AWS and API statuses, rate limiting and server unavailability become
        // ServerError. Every other non-success result, such as CorruptedPerception or Failure,
        // becomes General.
        if (result != UploadResult.Success) {
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    throwable = IllegalStateException(result.error),
                    error = when (result) {
                        is UploadResult.ClientNetworkUnavailable -> OSTAnalyserError.NetworkError(
                            error = NetworkErrorException(result.error),
                            message = result.error
                        )

                        is UploadResult.AwsNetworkError,
                        is UploadResult.OneStepApiError,
                        is UploadResult.OneStepApi409,
                        is UploadResult.RateLimit,
                        is UploadResult.Aws503,
                        is UploadResult.Aws400,
                        is UploadResult.ServerNetworkUnavailable -> OSTAnalyserError.ServerError(
                            error = NetworkErrorException(result.error),
                            message = result.error.orEmpty()
                        )

                        else -> OSTAnalyserError.General(
                            error = IllegalStateException(result.error),
                            message = result.error.orEmpty()
                        )
                    }
                )
            )
            return result
        }

        logger.i(TAG, "motion_measurement_upload_success", mapOf("perception_uuid" to uuid))
        // The uploaded mark uses the device's current time and is written only after the remote
        // source returns Success.
        localDataSource.updateMotionMeasurementUploaded(uuid, Calendar.getInstance().time)
        return UploadResult.Success
    }

    /**
     * Polls action until it returns a non-null value or the elapsed wall-clock time reaches
     * timeout. A timeout of zero or less never calls action and returns null. Because time is
     * checked before each call, a slow action can run past the timeout once.
     */
    private suspend fun tryGetMotionMeasurement(
        retryAfter: Long,
        timeout: Long,
        action: suspend () -> OSTMotionMeasurement?
    ): OSTMotionMeasurement? {
        val start = System.currentTimeMillis()
        while ((System.currentTimeMillis() - start) < timeout) {
            val walk = action()
            if (walk != null) {
                return walk
            }
            delay(retryAfter)
        }
        return null
    }

    /**
     * Existence is checked before size, so a missing file reports FileNotFound rather than
     * FileTooBig.
     */
    private fun validateFile(file: File): UploadResult = when {
        !fileProvider.fileExists(file) -> UploadResult.FileNotFound("File not found")
        fileProvider.isFileTooBig(file) -> UploadResult.FileTooBig("File too large")
        else -> UploadResult.Success
    }

    /**
     * Writes the remote analysis DTO into the local record keyed by uuid.
     */
    private suspend fun updateMotionMeasurementAnalysis(
        uuid: String,
        result: MotionMeasurementDto
    ) {
        localDataSource.updateMotionMeasurementAnalysis(
            uuid,
            result
        )
        localDataSource.getMotionMeasurement(uuid)
    }

    /**
     * Base properties are always sent. The result state, parameter and error groups are added only
     * when their field is non-null. A result state code that toResultState cannot map is sent with
     * the name "unknown". walk_score_exists checks for the walk score column name among the
     * parameter keys.
     */
    private fun analyticsOnNewResult(measurement: MotionMeasurementDto) {
        val props = mutableMapOf<String, Any>(
            "perception_uuid" to measurement.id,
            "success" to true,
            "activity_type" to measurement.type,
            "seconds" to (measurement.metadata.seconds ?: 0),
            "steps" to (measurement.metadata.steps ?: 0)
        )
        measurement.resultState?.let { censorshipCode ->
            val censorshipReason = censorshipCode.toResultState()
            props["result_state"] = censorshipCode
            props["result_state_name"] = censorshipReason?.name ?: "unknown"
        }
        measurement.params?.let { params ->
            props["parameter_count"] = params.size
            props["walk_score_exists"] = params.containsKey(OSTParamName.WALKING_WALK_SCORE.columnName)
        }
        measurement.error?.let { errorDetails ->
            props["analysis_error"] = errorDetails.code
            props["analysis_error_message"] = errorDetails.message
        }

        props["app_version_name"] = preferenceManager.appVersionName ?: "N/A"
        props["app_version_code"] = preferenceManager.appVersionCode ?: "N/A"

        analytics.trackEvent("perception_analysis_result", props)
    }

    /**
     * Sets Analyzing, then hands uuid, timeout and interval to the remote source. An Error result
     * sends a failure analytics event, logs a warning and sets Failed, using a Timeout error for
     * TimeoutException and a ServerError for anything else. A Success result is persisted before
     * the state becomes Analyzed.
     */
    override suspend fun analyzeMotionMeasurement(
        uuid: String,
        timeout: Long,
        interval: Long
    ) {
        updateAnalyserState(OSTAnalyserState.Analyzing)
        when (val result = remoteDataSource.getMotionMeasurement(
            uuid = uuid,
            timeout = timeout,
            interval = interval
        )) {
            is OSTResult.Error -> {
                val throwable = result.exception
                analytics.trackEvent(
                    eventName = "perception_analysis_result",
                    properties = mapOf(
                        "perception_uuid" to uuid,
                        "success" to false,
                        "message" to throwable.message.toString(),
                        "cause-message" to throwable.cause?.message.toString(),
                        "app_version_name" to (preferenceManager.appVersionName ?: "N/A"),
                        "app_version_code" to (preferenceManager.appVersionCode ?: "N/A")
                    ),
                )
                logger.w(TAG, "motion_measurement_analysis_error", mapOf(
                    "perception_uuid" to uuid,
                    "error_type" to throwable.javaClass.simpleName,
                    "error_message" to (throwable.message ?: "unknown"),
                    "is_timeout" to (throwable is TimeoutException)
                ))

                updateAnalyserState(
                    OSTAnalyserState.Failed(
                        throwable = throwable,
                        error = when (throwable) {
                            is TimeoutException -> OSTAnalyserError.Timeout(
                                error = throwable,
                                message = throwable.message.toString()
                            )

                            else -> OSTAnalyserError.ServerError(
                                error = throwable,
                                message = throwable.message.toString()
                            )
                        }
                    )
                )
            }

            is OSTResult.Success -> {
                val res = result.data
                logger.i(TAG, "motion_measurement_analysis_success", mapOf(
                    "perception_uuid" to uuid,
                    "result_state" to (res.resultState?.toString() ?: "unknown"),
                    "activity_type" to res.type,
                    "duration_seconds" to (res.metadata.seconds ?: 0),
                    "steps" to (res.metadata.steps ?: 0)
                ))

                // The local write happens before Analyzed is published, so observers reacting to
                // Analyzed can read the stored analysis locally. The analytics event fires only
                // after both steps.
                this.updateMotionMeasurementAnalysis(
                    uuid = uuid,
                    result = res
                )
                updateAnalyserState(OSTAnalyserState.Analyzed)
                this.analyticsOnNewResult(res)
            }
        }
    }

    /**
     * A null request is forwarded unchanged, and the local source decides how it filters.
     */
    override suspend fun getMotionMeasurements(request: TimeRangedDataRequest?): List<OSTMotionMeasurement> =
        localDataSource.readMotionMeasurements(request)

    override suspend fun getMotionMeasurementById(uuid: String): OSTMotionMeasurement? =
        localDataSource.getMotionMeasurement(uuid)

    /**
     * Pending uploads run one at a time before the remote pull. uploadSample catches exceptions,
     * so one failed upload does not stop the rest. Each upload also drives the shared analyser
     * state.
     */
    override suspend fun sync() {
        localDataSource.getPendingUploads().forEach { uploadSample(it) }
        getRemoteMotionMeasurements()
    }

    /**
     * The local metadata is written first, then the remote one, then analytics. If the remote call
     * throws, the local change stays and no event is sent. Analytics records only whether each
     * field is present, never its content.
     */
    override suspend fun updateMotionMeasurement(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData
    ) {
        localDataSource.updateLocalMotionMeasurementMetaData(
            uuid,
            userInputMetaData
        )
        remoteDataSource.updateMotionMeasurement(
            uuid = uuid,
            note = userInputMetaData.note,
            tags = userInputMetaData.tags,
            levelOfAssistance = userInputMetaData.levelOfAssistance,
            assistiveDevice = userInputMetaData.assistiveDevice
        )

        analytics.trackEvent(
            eventName = "perception_updated",
            properties = mapOf(
                "perception_uuid" to uuid,
                "note" to (userInputMetaData.note != null),
                "tags" to !userInputMetaData.tags.isNullOrEmpty(),
                "assistive_device" to (userInputMetaData.assistiveDevice != null),
                "level_of_assistance" to (userInputMetaData.levelOfAssistance != null),
                "app_version_name" to (preferenceManager.appVersionName ?: "N/A"),
                "app_version_code" to (preferenceManager.appVersionCode ?: "N/A")
            )
        )
    }

    /**
     * Only the remote record is updated; no local copy is touched here.
     */
    override suspend fun updateSixMinuteWalkCourseLength(
        uuid: String,
        requestBody: OSTWalkCourseLength
    ) {
        remoteDataSource.updateWalkCourseLength(uuid, requestBody)
    }

    /**
     * The local delete runs before the remote one, so a failing remote call still leaves the
     * measurement removed locally and skips the analytics event.
     */
    override suspend fun deleteMotionMeasurement(uuid: String) {
        localDataSource.deleteMotionMeasurement(uuid)
        remoteDataSource.deleteMotionMeasurement(uuid)
        analytics.trackEvent(
            eventName = "perception_deleted",
            properties = mapOf(
                "perception_uuid" to uuid,
                "app_version_name" to (preferenceManager.appVersionName ?: "N/A"),
                "app_version_code" to (preferenceManager.appVersionCode ?: "N/A")
            )
        )
    }

    /**
     * pageCount holds the server's pagination cursor. Only the first request filters by
     * modifiedAfter, formatted in UTC from the last sync time; later pages follow the cursor
     * alone. The loop stops when nextCursor is null or a page fails. Failed inserts of single
     * records are logged and skipped without marking the sync as failed.
     */
    private suspend fun getRemoteMotionMeasurements() {
        var pageCount: String? = null
        var isFirstRun = true
        // Only a sync without a failed page updates the last sync time
        var syncSucceeded = true

        do {
            // This is recomputed on every page, but it only affects the first request; after that
            // it is used only in the logs.
            val lastWalkSync =
                preferenceManager.lastInAppMeasurementSync.toDateString(timeZone = TimeZone.getTimeZone("UTC"))
            logger.d(TAG, "get_motion_measurements_start", mapOf(
                "last_update" to lastWalkSync
            ))

            val returnedMeasurement = remoteDataSource.getMotionMeasurements(
                pageCount,
                true,
                FETCH_LIMIT,
                modifiedAfter = if (isFirstRun) lastWalkSync else null
            )
            isFirstRun = false
            when (returnedMeasurement) {
                is ApiResponse.Failure -> {
                    val throwable = returnedMeasurement.error
                    logger.e(TAG, "get_motion_measurements_failed", throwable, mapOf(
                        "error_message" to (throwable.message ?: "unknown"),
                        "error_type" to throwable.javaClass.simpleName,
                        "last_update" to lastWalkSync,
                        "pagination_cursor" to (pageCount ?: "none")
                    ))
                    syncSucceeded = false
                    break
                }

                is ApiResponse.Success -> {
                    val response = returnedMeasurement.value
                    logger.i(TAG, "get_motion_measurements_success", mapOf(
                        "records_count" to response.results.size,
                        "next_cursor" to (response.nextCursor ?: "none")
                    ))

                    response.results.forEach { measurement ->
                        try {
                            localDataSource.insertMotionMeasurement(measurement)
                        } catch (e: Exception) {
                            logger.e(TAG, "error_inserting_motion_measurement", e, mapOf(
                                "error_message" to (e.message ?: "unknown"),
                                "error_type" to e.javaClass.simpleName
                            ))
                        }
                    }
                    // A null cursor ends the do-while loop after this page.
                    pageCount = response.nextCursor
                }
            }
        } while (pageCount != null)

        if (syncSucceeded) {
            val finishTimestamp = System.currentTimeMillis()
            logger.i(TAG, "motion_measurements_sync_finish", mapOf(
                "finish_timestamp" to finishTimestamp.toDateString(dateFormat = "yyyy-MM-dd")
            ))

            // The new last sync time is taken after the final page rather than at the start, and
            // it is stored only when no page request failed.
            preferenceManager.lastInAppMeasurementSync = finishTimestamp
        }
    }

    /**
     * Only local records are cleared; remote data and the preference timestamps are left as they
     * are.
     */
    override suspend fun clear() {
        localDataSource.clearLocalMotionMeasurements()
    }

    /**
     * Writes Idle directly without the debug log that updateAnalyserState emits.
     */
    override fun resetState() {
        _analyserState.value = OSTAnalyserState.Idle
    }

    //region Private Methods
    private fun loadFile(dataPath: String): File = fileProvider.loadFile(dataPath)

    /**
     * Every state change made through this helper is logged before it is published to the flow.
     */
    private fun updateAnalyserState(state: OSTAnalyserState) {
        logger.d(TAG, "analyser_state_update", mapOf("state" to state.toString()))
        _analyserState.value = state
    }

    /**
     * The upload outcome is only logged and nothing is returned. FileTooSmall is logged as a
     * warning because the upload has already deleted that record. Any exception from the upload is
     * caught and logged, so sync moves on to the next record.
     */
    private suspend fun uploadSample(motionMeasurement: OSTMotionMeasurement) {
        logger.i(TAG, "motion_measurement_sync_walk", mapOf("perception_uuid" to motionMeasurement.id))

        try {
            when (val result = uploadMotionMeasurementSample(motionMeasurement.id)) {
                is UploadResult.Success -> {
                    logger.i(TAG, "motion_measurement_sample_uploaded", mapOf("perception_uuid" to motionMeasurement.id))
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
                    // A result with no error text is logged as "unknown error".
                    val exception = Exception(result.error ?: "unknown error")
                    logger.e(TAG, "motion_measurement_upload_error", exception, mapOf(
                        "perception_uuid" to motionMeasurement.id,
                        "upload_result" to result.toString(),
                        "error_message" to (result.error ?: "unknown")
                    ))
                }
                is UploadResult.FileTooSmall -> {
                    logger.w(TAG, "motion_measurement_recording_too_small", mapOf("perception_uuid" to motionMeasurement.id))
                }
                is UploadResult.Failure -> {
                    logger.e(TAG, "motion_measurement_upload_error", result.throwable, mapOf(
                        "perception_uuid" to motionMeasurement.id,
                        "error_type" to result.throwable.javaClass.simpleName
                    ))
                }
            }
        } catch (e: Exception) {
            logger.e(TAG, "motion_measurement_upload_failed", e, mapOf(
                "perception_uuid" to motionMeasurement.id,
                "error_message" to (e.message ?: "unknown"),
                "error_type" to e.javaClass.simpleName
            ))
        }
    }
    //endregion
}
