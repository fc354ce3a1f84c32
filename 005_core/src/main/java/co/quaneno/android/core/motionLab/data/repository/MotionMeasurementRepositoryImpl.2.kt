/*
 * Keeps motion measurements in a local store, moves them to and from a remote service, and
 * publishes the progress of the upload and analysis steps through a state flow. A recording is
 * saved with storeSample. uploadSample then polls the local store until the record appears, checks
 * its duration and data file, uploads it and marks it uploaded. After that, analyzeSample fetches
 * the remote analysis and writes it back locally. These methods push Uploading, Analyzing,
 * Analyzed or Failed into _analyserState, which keeps the last value until resetState sets Idle.
 * sync retries pending uploads and then pages in remote records changed since the last complete
 * sync, whose timestamp clear resets to zero.
 */
package co.quaneno.android.core.motionLab.data.repository

import android.accounts.NetworkErrorException
import co.quaneno.android.core.OSTParamName
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.PreferenceManager
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.common.utils.toDateString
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
import java.util.TimeZone
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * fileProvider handles path checks, file loading, existence and size checks, and preferenceManager
 * holds the last complete sync time in milliseconds.
 */
internal class MotionMeasurementRepositoryImpl(
    private val localDataSource: MotionLabLocalDataSource,
    private val remoteDataSource: MotionLabRemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
    private val analytics: AnalyticsService,
    private val fileProvider: FileHandler
) : MotionMeasurementRepository {
    private fun loadFile(dataPath: String) = fileProvider.loadFile(dataPath)
    /**
     * Starts as Idle, and only updateAnalyserState and resetState write to it.
     */
    private val _analyserState: MutableStateFlow<OSTAnalyserState> =
        MutableStateFlow(OSTAnalyserState.Idle)

    /**
     * Logs every transition at debug level before setting it, so the log shows the state sequence
     * of each upload or analysis.
     */
    private fun updateAnalyserState(state: OSTAnalyserState) {
        logger.d(TAG, "update analyserState to $state")
        _analyserState.value = state
    }

    /**
     * Read-only view for collectors, who see only the latest value; setting a value equal to the
     * current one does not emit again.
     */
    override val analyserState: StateFlow<OSTAnalyserState> = _analyserState

    /**
     * Runs the insert on the IO dispatcher, and uploadSample polls for exactly this record by
     * uuid.
     */
    override suspend fun storeSample(recordingSession: InappRecordingSession) {
        withContext(Dispatchers.IO) {
            localDataSource.insertMotionMeasurement(recordingSession)
            logger.i(TAG, "motion_measurement_stored", mapOf("uuid" to recordingSession.uuid))
        }
    }

    /**
     * Runs its checks in this order: record lookup, duration, path, file, then upload. Each early
     * exit sets a Failed state and returns its own UploadResult, so callers and collectors both
     * see the outcome.
     */
    override suspend fun uploadSample(uuid: String): UploadResult {
        logger.d(TAG, "motion_measurement_upload_start", mapOf("uuid" to uuid))
        updateAnalyserState(OSTAnalyserState.Uploading)
        // wait for the sample to be stored
        val motionMeasurementModel = tryGetMotionMeasurement(300L, 5000L) {
            localDataSource.getMotionMeasurement(uuid)
        } ?: run {
            logger.e(
                TAG,
                "motion_measurement_upload_aborted",
                FileNotFoundException("measurement not found"),
                mapOf("uuid" to uuid, "reason" to "measurement_not_found")
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    FileNotFoundException("measurement_not_found"),
                    OSTAnalyserError.General(message = "measurement_not_found")
                )
            )
            return UploadResult.FileNotFound("File not found")
        }
        logger.d(
            TAG,
            "motion_measurement_details",
            mapOf("uuid" to uuid, "data_path" to (motionMeasurementModel.metadata.dataPath ?: "null"))
        )
        // A null duration counts as 0, so a record without one is also rejected; for example, 9
        // seconds is refused and 10 passes.
        if ((motionMeasurementModel.metadata.seconds ?: 0) < 10) {
            logger.e(
                TAG,
                "motion_measurement_upload_aborted",
                Exception("measurement is too short"),
                mapOf("uuid" to uuid, "reason" to "measurement_too_short")
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    FileNotFoundException("measurement_too_short"),
                    OSTAnalyserError.TooShort("measurement_too_short")
                )
            )
            // Only this branch deletes the local record, and every other failure leaves it in
            // place.
            localDataSource.deleteMotionMeasurement(uuid)
            return UploadResult.FileTooSmall("measurement_too_short")
        }
        // The non-null assertion on the next load relies on this check rejecting a null path.
        if (fileProvider.isNullOrBlank(motionMeasurementModel.metadata.dataPath)) {
            logger.e(
                TAG,
                "motion_measurement_upload_aborted",
                Exception("dataPath is null or blank"),
                mapOf("uuid" to uuid, "reason" to "null_blank_path")
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    FileNotFoundException("null_blank_path"),
                    OSTAnalyserError.General(message = "null_blank_path")
                )
            )
            return UploadResult.FileNotFound("null_blank_path")
        }
        val dataFile = loadFile(motionMeasurementModel.metadata.dataPath!!)
        // validateFile returns either Success or the first failing result, and that result is
        // passed unchanged to the caller.
        val fileValidationResult = validateFile(dataFile)
        if (fileValidationResult != UploadResult.Success) {
            logger.e(
                TAG,
                "motion_measurement_upload_aborted",
                Exception(fileValidationResult.toString()),
                mapOf("uuid" to uuid, "reason" to "file_validation_failed", "validation_result" to fileValidationResult.toString())
            )
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    Exception("file_validation_failed"),
                    OSTAnalyserError.General(message = "file_validation_failed")
                )
            )
            return fileValidationResult
        }
        val result = remoteDataSource.uploadInAppMotionMeasurement(uuid, motionMeasurementModel, dataFile)

        // Maps the upload result to an error category. ClientNetworkUnavailable becomes
        // NetworkError, the server, AWS, API, rate-limit and 409 results become ServerError, and
        // anything else becomes General. For example, RateLimit gives a ServerError whose message
        // is result.error, or an empty string when that is null.
        if (result != UploadResult.Success) {
            val error = IllegalStateException(result.error)
            updateAnalyserState(
                OSTAnalyserState.Failed(
                    error,
                    when (result) {
                        is UploadResult.ClientNetworkUnavailable -> OSTAnalyserError.NetworkError(
                            NetworkErrorException(result.error),
                            message = result.error
                        )
                        is UploadResult.ServerNetworkUnavailable,
                        is UploadResult.Aws400,
                        is UploadResult.AwsNetworkError,
                        is UploadResult.Aws503,
                        is UploadResult.OneStepApiError,
                        is UploadResult.RateLimit,
                        is UploadResult.OneStepApi409 -> OSTAnalyserError.ServerError(
                            NetworkErrorException(result.error),
                            message = result.error ?: ""
                        )
                        else -> OSTAnalyserError.General(
                            IllegalStateException(result.error),
                            message = result.error ?: ""
                        )
                    }
                )
            )
            return result
        }

        // The record is marked uploaded with the current time only after a successful upload.
        logger.i(TAG, "motion_measurement_upload_success", mapOf("uuid" to uuid))
        val currentDate = Calendar.getInstance().time
        localDataSource.updateMotionMeasurementUploaded(uuid, currentDate)
        return UploadResult.Success
    }

    /**
     * Tries to get a motion measurement from the local data source, retrying every [interval] ms
     * until it is found or [timeout] ms have elapsed.
     */
    private suspend fun tryGetMotionMeasurement(
        interval: Long,
        timeout: Long,
        action: suspend () -> OSTMotionMeasurement?
    ): OSTMotionMeasurement? {
        // Time is measured on the wall clock and checked before each attempt. A positive timeout
        // therefore runs the action at least once, a zero or negative timeout returns null without
        // calling it, and the time spent inside the action counts toward the timeout.
        val startTime = System.currentTimeMillis()
        while (System.currentTimeMillis() - startTime < timeout) {
            val result = action()
            if (result != null) return result
            delay(interval)
        }
        return null
    }

    override suspend fun analyzeSample(
        uuid: String,
        timeout: Long,
        interval: Long
    ) {
        // timeout and interval are passed straight to the remote call, which decides how long to
        // wait for the analysis.
        updateAnalyserState(OSTAnalyserState.Analyzing)
        
        when (val result = remoteDataSource.getMotionMeasurement(uuid, timeout, interval)) {
            is ApiResponse.Success<MotionMeasurementDto> -> {
                val resultStateStr = result.value.resultState?.toString() ?: "unknown"
                logger.i(TAG, "motion_measurement_analysis_success", 
                    mapOf("uuid" to uuid, "result_state" to resultStateStr))
                // The analysis is written locally before the state becomes Analyzed, so collectors
                // reacting to Analyzed can read the stored result.
                updateMotionMeasurementAnalysis(uuid = uuid, result = result.value)
                updateAnalyserState(OSTAnalyserState.Analyzed)
                analyticsOnNewResult(result.value)
            }

            is ApiResponse.Failure -> {
                // Uses the same event name as the success event in analyticsOnNewResult, and the
                // two are told apart by the success flag.
                analytics.trackEvent(
                    "perception_analysis_result", mapOf(
                        "uuid" to uuid,
                        "success" to false,
                        "message" to result.error.message.toString()
                    )
                )
                
                val errorMessage = result.error.message ?: "unknown"
                logger.w(TAG, "motion_measurement_analysis_error", 
                    mapOf("uuid" to uuid, 
                          "error_type" to result.error::class.java.simpleName,
                          "error_message" to errorMessage,
                          "is_timeout" to (result.error is TimeoutException)))
                
                // A TimeoutException becomes Timeout and any other error becomes ServerError. In
                // both cases the message is the error's message converted to a string, which is
                // "null" when absent.
                updateAnalyserState(
                    OSTAnalyserState.Failed(
                        result.error,
                        if (result.error is TimeoutException) OSTAnalyserError.Timeout(
                            result.error,
                            message = result.error.message.toString()
                        ) else OSTAnalyserError.ServerError(
                            result.error,
                            message = result.error.message.toString()
                        )
                    )
                )
            }
        }
    }

    /**
     * Existence is checked before size, so a missing file reports FileNotFound and never
     * FileTooBig.
     */
    private fun validateFile(file: File): UploadResult =
        if (!fileProvider.fileExists(file)) {
            UploadResult.FileNotFound("File not found")
        } else if (fileProvider.isFileTooBig(file)) {
            UploadResult.FileTooBig("File too large")
        } else {
            UploadResult.Success
        }

    /**
     * A null request is passed through unchanged to the local source.
     */
    override suspend fun query(request: OSTTimeRangedDataRequest?): List<OSTMotionMeasurement> {
        return localDataSource.readMotionMeasurements(request)
    }

    override suspend fun getById(uuid: String): OSTMotionMeasurement? {
        return localDataSource.getMotionMeasurement(uuid)
    }

    /**
     * Uploads pending records one at a time through the wrapper overload, which catches
     * exceptions, so one failing record does not stop the rest. Each upload also drives
     * analyserState, so collectors see states from a sync as well.
     */
    override suspend fun sync() {
        val pendingUploads = localDataSource.getPendingUploads()

        pendingUploads.forEach { uploadSample(it) }

        // The remote fetch runs after all pending uploads have been attempted, whatever their
        // results.
        getRemoteMotionMeasurements()
    }

    /**
     * Writes locally first and then remotely. If a remote call throws, the local change stays and
     * no analytics event is sent.
     */
    override suspend fun updateMetadata(uuid: String, userInputMetaData: OSTUserInputMetaData) {
        localDataSource.updateLocalMotionMeasurementMetaData(uuid, userInputMetaData)
        remoteDataSource.updateMotionMeasurement(
            uuid = uuid,
            note = userInputMetaData.note,
            tags = userInputMetaData.tags,
            levelOfAssistance = userInputMetaData.levelOfAssistance,
            assistiveDevice = userInputMetaData.assistiveDevice
        )

        // The walk course length has its own remote call, made only when a value is present.
        userInputMetaData.walkCourseLength?.let {
            remoteDataSource.updateWalkCourseLength(
                uuid = uuid, walkCourseLength =  it
            )
        }

        // Only records whether each field was provided, never its value.
        analytics.trackEvent(
            "perception_updated", mapOf(
                "uuid" to uuid,
                "note" to (userInputMetaData.note != null),
                "tags" to (userInputMetaData.tags?.isNotEmpty() == true),
                "assistive_device" to (userInputMetaData.assistiveDevice != null),
                "level_of_assistance" to (userInputMetaData.levelOfAssistance != null),
                "walk_course_length" to (userInputMetaData.walkCourseLength != null)
            )
        )
    }

    /**
     * The local record is removed before the remote delete and the analytics event.
     */
    override suspend fun delete(uuid: String) {
        localDataSource.deleteMotionMeasurement(uuid)
        remoteDataSource.deleteMotionMeasurement(uuid)
        analytics.trackEvent(
            "perception_deleted", mapOf(
                "uuid" to uuid
            )
        )
    }

    private suspend fun updateMotionMeasurementAnalysis(
        uuid: String,
        result: MotionMeasurementDto
    ) {
        // Stores the remote analysis in the local record for this uuid.
        localDataSource.updateMotionMeasurementAnalysis(uuid, result)
        localDataSource.getMotionMeasurement(uuid)
    }

    private suspend fun getRemoteMotionMeasurements() {
        var continuePagination = true
        var paginationCursor: String? = null
        // A value of 0 means no complete sync has happened yet, so modifiedAfter is null and all
        // remote records are requested. Otherwise the timestamp is formatted in UTC and sent as
        // the lower bound for changes.
        val lastSync = preferenceManager.getLastMotionMeasurementSync()
        val modifiedAfterAsDateString =
            if (lastSync > 0) lastSync.toDateString(timeZone = TimeZone.getTimeZone("UTC")) else null
        var fullyRetrieved = true
        // Requests pages of up to FETCH_LIMIT records, following nextCursor until it is null or a
        // request fails.
        while (continuePagination) {
            logger.d(TAG, "get_motion_measurements_start")
            val response = remoteDataSource.getMotionMeasurements(
                cursor = paginationCursor,
                noNull = true,
                limit = FETCH_LIMIT,
                modifiedAfter = modifiedAfterAsDateString
            )
            
            when (response) {
                is ApiResponse.Success -> {
                    logger.i(TAG, "get_motion_measurements_success", 
                        mapOf("records_count" to response.value.results.size,
                              "next_cursor" to (response.value.nextCursor ?: "none")))
                    
                    // Each record is inserted separately, so a failed insert is logged and skipped
                    // without stopping the page or marking the sync incomplete.
                    response.value.results.forEach { item ->
                        try {
                            localDataSource.insertMotionMeasurement(item)
                        } catch (e: Exception) {
                            logger.e(TAG, "error_inserting_motion_measurement", e, 
                                mapOf("error_message" to (e.message ?: "unknown"),
                                      "error_type" to e::class.java.simpleName))
                        }
                    }
                    paginationCursor = response.value.nextCursor
                    
                    if (paginationCursor == null) {
                        continuePagination = false
                    }
                }
                is ApiResponse.Failure -> {
                    val errorMessage = response.error.message ?: "unknown"
                    logger.e(TAG, "get_motion_measurements_failed", response.error, 
                        mapOf("error_message" to errorMessage,
                              "error_type" to response.error::class.java.simpleName,
                              "pagination_cursor" to (paginationCursor ?: "none")))
                    
                    // Stops pagination and keeps the previous sync time, so the next sync asks
                    // again from the same point.
                    fullyRetrieved = false
                    continuePagination = false
                }
            }
        }
        
        // The timestamp is saved only after every page succeeded. For example, if the first sync
        // finishes at time T, the next one asks only for records changed after T.
        if (fullyRetrieved) {
            val finish = System.currentTimeMillis()
            preferenceManager.setLastMotionMeasurementSync(finish)
            // The log shows only the day, while the stored value keeps full milliseconds.
            val finishDateStr = finish.toDateString(pattern = "yyyy-MM-dd")
            logger.i(TAG, "motion_measurements_sync_finish", 
                mapOf("finish_timestamp" to finishDateStr))
        }
    }

    /**
     * Resetting the sync time to 0 makes the next sync fetch every remote record again.
     */
    override suspend fun clear() {
        localDataSource.clearLocalMotionMeasurements()
        preferenceManager.setLastMotionMeasurementSync(0)
    }

    /**
     * Writes Idle directly, so unlike other transitions the reset is not logged.
     */
    override fun resetState() {
        _analyserState.value = OSTAnalyserState.Idle
    }

    /**
     * Used by sync. It turns each upload outcome into a log entry and swallows exceptions so the
     * caller's loop keeps going.
     */
    private suspend fun uploadSample(par: OSTMotionMeasurement) {
        logger.i(
            TAG,
            "motion_measurement_sync_walk", mapOf("uuid" to par.id)
        )
        
        try {
            when (val uploadResult = uploadSample(par.id)) {
                UploadResult.Success -> {
                    logger.i(TAG, "motion_measurement_sample_uploaded", 
                        mapOf("uuid" to par.id))
                }
                
                is UploadResult.FileTooSmall -> {
                    // A too-short recording is logged only as a warning, since uploadSample has
                    // already deleted it locally.
                    logger.w(TAG, "motion_measurement_recording_too_small", 
                        mapOf("uuid" to par.id))
                }

                is UploadResult.Failure -> {
                    logger.e(TAG, "motion_measurement_upload_error", uploadResult.throwable,
                        mapOf("uuid" to par.id,
                              "error_type" to uploadResult.throwable::class.java.simpleName))
                }

                is UploadResult.FileTooBig,
                is UploadResult.FileNotFound,
                is UploadResult.ClientNetworkUnavailable,
                is UploadResult.ServerNetworkUnavailable,
                is UploadResult.OneStepApiError,
                is UploadResult.OneStepApi409,
                is UploadResult.RateLimit,
                is UploadResult.AwsNetworkError,
                is UploadResult.Aws503,
                is UploadResult.Aws400,
                is UploadResult.CorruptedPerception -> {
                    // Error details come from result.error, with fallbacks when it is null.
                    val errorMsg = uploadResult.error ?: "unknown error"
                    logger.e(TAG, "motion_measurement_upload_error", Exception(errorMsg),
                        mapOf("uuid" to par.id, 
                              "upload_result" to uploadResult.toString(),
                              "error_message" to (uploadResult.error ?: "unknown")))
                }
            }
        } catch (e: Exception) {
            logger.e(TAG, "motion_measurement_upload_failed", e, 
                mapOf("uuid" to par.id,
                      "error_message" to (e.message ?: "unknown"),
                      "error_type" to e::class.java.simpleName))
        }
    }

    /**
     * Builds the success analytics event. The optional blocks below add keys only when the result
     * has that field.
     */
    private fun analyticsOnNewResult(measurement: MotionMeasurementDto) {
        val eventProps = mutableMapOf<String, Any>(
            "uuid" to measurement.id,
            "success" to true,
            "activity_type" to measurement.type,
            "seconds" to (measurement.metadata.seconds ?: 0),
            "steps" to (measurement.metadata.steps ?: 0)
        )
        
        measurement.resultState?.let { resultState ->
            eventProps["result_state"] = resultState
            // If the raw state cannot be translated, result_state_name is recorded as "unknown".
            val translatedState = resultState.toResultState()
            eventProps["result_state_name"] = translatedState?.name ?: "unknown"
        }
        
        measurement.params?.let { params ->
            eventProps["parameter_count"] = params.size
            // Records whether the parameters include the walking walk score column.
            eventProps["walk_score_exists"] = params.containsKey(OSTParamName.WALKING_WALK_SCORE.columnName)
        }

        measurement.error?.let { error ->
            eventProps["analysis_error"] = error.code
            eventProps["analysis_error_message"] = error.message
        }

        analytics.trackEvent("perception_analysis_result", eventProps)
    }

    companion object {
        /**
         * Falls back to a fixed string if the class has no simple name.
         */
        val TAG: String = MotionMeasurementRepositoryImpl::class.simpleName ?: "MotionMeasurementRepositoryImpl"
        /**
         * Page size sent as the limit for each remote list request during sync.
         */
        val FETCH_LIMIT = 1000
    }
}
