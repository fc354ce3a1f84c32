/*
 * Stores motion measurements locally, uploads their recorded data files, waits for the server's
 * analysis and pulls server-side measurements back into the local store. An upload looks up the
 * local record with short retries, checks its duration and data file, and sends the file through
 * the remote source. Uploads and analysis report progress through one shared analyser state flow
 * that observers read. sync first pushes every pending local measurement one at a time and then
 * pages through remote changes since the last stored sync time. Edits and deletions are applied
 * locally first and then remotely, and each operation reports an analytics event.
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Repository whose only mutable state is the analyser state flow; everything else is read from or
 * written to the injected data sources and preferences.
 */
internal class MotionMeasurementRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    private val fileProvider: FileHandler,
) : MotionMeasurementRepository {

    companion object {
        /**
         * Falls back to a fixed literal when the runtime cannot supply a simple class name.
         */
        val TAG: String =
            MotionMeasurementRepositoryImpl::class.simpleName ?: "MotionMeasurementRepositoryImpl"
        /**
         * Page size requested for each call while pulling remote measurements.
         */
        val FETCH_LIMIT = 1000
    }

    /**
     * Starts as Idle and is changed by uploads and analysis through updateAnalyserState, or put
     * back to Idle by resetState.
     */
    private val _analyserState = MutableStateFlow<OSTAnalyserState>(OSTAnalyserState.Idle)
    override val analyserState: StateFlow<OSTAnalyserState> = _analyserState

    private fun loadFile(dataPath: String): File {
        return fileProvider.loadFile(dataPath)
    }

    /**
     * Every state change made through this method is logged before it is published.
     */
    private fun updateAnalyserState(state: OSTAnalyserState) {
        logger.d(TAG, "analyser_state_update", mapOf("state" to state.toString()))
        _analyserState.value = state
    }

    /**
     * Runs on the IO dispatcher and records the given time as the last in-app walk once the sample
     * has been inserted.
     */
    override suspend fun storeMotionMeasurementSample(
        recordingSession: OSTRecordingSession,
        time: Long,
    ) =
        withContext(Dispatchers.IO) {
            localDataSource.insertMotionMeasurement(recordingSession)
            preferenceManager.lastInAppWalk = time
            logger.i(TAG, "motion_measurement_stored", mapOf("sampleUuid" to recordingSession.uuid))
        }

    override suspend fun uploadMotionMeasurementSample(uuid: String): UploadResult {
        logger.d(TAG, "motion_measurement_upload_start", mapOf("sampleUuid" to uuid))
        // Set before the lookup, so every failure path below moves the state from Uploading to
        // Failed.
        updateAnalyserState(OSTAnalyserState.Uploading)

        val maxWaitTime = 5000L // 5 seconds
        val checkInterval = 300L // Check every 300 milliseconds

        // The record may not be readable yet right after it is stored, so the lookup is retried
        // every 300 ms for up to 5 s before the upload is abandoned.
        val motionMeasurement =
            tryGetMotionMeasurement(
                interval = checkInterval,
                timeout = maxWaitTime,
            ) { localDataSource.getMotionMeasurement(uuid = uuid) }
                ?: run {
                    // On this path a missing record returns FileNotFound without calling
                    // analytics.
                    logger.e(
                        TAG,
                        "motion_measurement_upload_aborted",
                        FileNotFoundException("measurement not found"),
                        mapOf("sampleUuid" to uuid, "reason" to "measurement_not_found"),
                    )
                    updateAnalyserState(
                        OSTAnalyserState.Failed(
                            FileNotFoundException("measurement_not_found"),
                            OSTAnalyserError.General(
                                message = "measurement_not_found",
                            ),
                        )
                    )
                    return UploadResult.FileNotFound("File not found")
                }

        logger.d(
            TAG,
            "motion_measurement_details",
            mapOf(
                "sampleUuid" to uuid,
                "data_path" to (motionMeasurement.metadata.dataPath ?: "null"),
            ),
        )
        val result =
            when {
                (motionMeasurement.metadata.seconds ?: 0) < 10 -> {
                    logger.e(
                        TAG,
                        "motion_measurement_upload_aborted",
                        Exception("measurement is too short"),
                        mapOf("sampleUuid" to uuid, "reason" to "measurement_too_short"),
                    )
                    updateAnalyserState(
                        OSTAnalyserState.Failed(
                            FileNotFoundException("measurement_too_short"),
                            OSTAnalyserError.TooShort(
                                message = "measurement_too_short",
                            ),
                        )
                    )
                    // Only this failure path deletes the local record, so a too-short recording is
                    // removed before FileTooSmall is returned.
                    localDataSource.deleteMotionMeasurement(uuid)
                    return UploadResult.FileTooSmall("measurement_too_short")
                }
                // A missing path ends the upload before any file is loaded or sent.
                fileProvider.isNullOrBlank(motionMeasurement.metadata.dataPath) -> {
                    logger.e(
                        TAG,
                        "motion_measurement_upload_aborted",
                        Exception("dataPath is null or blank"),
                        mapOf("sampleUuid" to uuid, "reason" to "null_blank_path"),
                    )
                    updateAnalyserState(
                        OSTAnalyserState.Failed(
                            FileNotFoundException("null_blank_path"),
                            OSTAnalyserError.General(
                                message = "null_blank_path",
                            ),
                        )
                    )
                    return UploadResult.FileNotFound("null_blank_path")
                }
                else -> {
                    // This branch is reached only when fileProvider.isNullOrBlank returned false
                    // for the path.
                    val dataFile = loadFile(dataPath = motionMeasurement.metadata.dataPath!!)
                    // The file must exist and must not be too big. Both failures come back as
                    // UploadResult.FileNotFound values, with different messages.
                    val fileValidationResult = validateFile(file = dataFile)
                    when {
                        fileValidationResult != UploadResult.Success -> {
                            logger.e(
                                TAG,
                                "motion_measurement_upload_aborted",
                                Exception(fileValidationResult.toString()),
                                mapOf(
                                    "sampleUuid" to uuid,
                                    "reason" to "file_validation_failed",
                                    "validation_result" to fileValidationResult.toString(),
                                ),
                            )
                            updateAnalyserState(
                                OSTAnalyserState.Failed(
                                    Exception("file_validation_failed"),
                                    OSTAnalyserError.General(
                                        message = "file_validation_failed",
                                    ),
                                )
                            )
                            // The validation result is returned unchanged, for example
                            // FileNotFound("File too large"). Like the earlier exits, it skips the
                            // analytics event below.
                            return fileValidationResult
                        }
                        else ->
                            remoteDataSource.uploadInAppMotionMeasurement(
                                measurementUuid = uuid,
                                motionMeasurement = motionMeasurement,
                                file = dataFile,
                            )
                    }
                }
            }

        // Tracked only for results that came back from the remote upload; all early returns above
        // leave before this point.
        analytics.trackEvent(
            "perception_upload_result",
            mapOf(
                "perception_uuid" to uuid,
                "success" to (result == UploadResult.Success),
                "error" to result.toString(),
            ),
            isBlockedByRequestState = true,
        )

        // Maps an upload failure to an analyser error. A client-side network loss becomes
        // NetworkError; server, storage, rate-limit, API and conflict results become ServerError;
        // any other result, such as a remote FileNotFound, becomes General.
        when {
            result != UploadResult.Success -> {
                // result.error can be null, in which case the exception carries no message.
                val e = IllegalStateException(result.error)
                updateAnalyserState(
                    OSTAnalyserState.Failed(
                        e,
                        when (result) {
                            is UploadResult.ClientNetworkUnavailable ->
                                OSTAnalyserError.NetworkError(
                                    NetworkErrorException(result.error),
                                    result.error,
                                )
                            is UploadResult.ServerNetworkUnavailable,
                            is UploadResult.Aws400,
                            is UploadResult.AwsNetworkError,
                            is UploadResult.Aws503,
                            is UploadResult.OneStepApiError,
                            is UploadResult.RateLimit,
                            is UploadResult.OneStepApi409 ->
                                OSTAnalyserError.ServerError(
                                    NetworkErrorException(result.error),
                                    result.error ?: "",
                                )
                            else -> OSTAnalyserError.General(IllegalStateException(result.error),
                                result.error ?: "")
                        },
                    )
                )
            }
            else -> {
                logger.i(TAG, "motion_measurement_upload_success", mapOf("sampleUuid" to uuid))
                // The record is marked uploaded with the device's current time, and only after the
                // remote call returned Success.
                val currentDate = Calendar.getInstance().time
                localDataSource.updateMotionMeasurementUploaded(uuid, currentDate)
            }
        }
        return result
    }

    /**
     * Calls action until it returns non-null or the timeout has passed, and returns the last value
     * it got. With timeout 5000 and interval 300, and a fast action, the calls happen at about 0,
     * 300, ..., 4800 ms, which is 17 attempts. A timeout of 0 or less returns null without calling
     * action.
     */
    private suspend fun tryGetMotionMeasurement(
        interval: Long,
        timeout: Long,
        action: suspend () -> OSTMotionMeasurement?,
    ): OSTMotionMeasurement? {
        val startTime = System.currentTimeMillis()
        var result: OSTMotionMeasurement? = null

        while (true) {
            // Elapsed time is checked before each attempt, so the time taken by the action itself
            // also counts toward the timeout.
            if (System.currentTimeMillis() - startTime >= timeout) {
                break
            }
            result = action()
            if (result != null) {
                break
            }
            delay(interval) // Wait before retrying
        }

        return result
    }

    /**
     * Checks that the file exists before checking its size; the first check that fails decides the
     * result.
     */
    private fun validateFile(file: File): UploadResult {
        return when {
            !fileProvider.fileExists(file) -> UploadResult.FileNotFound("File not found")
            fileProvider.isFileTooBig(file) -> UploadResult.FileNotFound("File too large")
            else -> UploadResult.Success
        }
    }

    /**
     * Saves the analysis DTO into the local record for uuid, then reads that record again.
     */
    private suspend fun updateMotionMeasurementAnalysis(
        uuid: String,
        result: MotionMeasurementDto,
    ) {
        localDataSource.updateMotionMeasurementAnalysis(uuid = uuid, measurementDto = result)
        localDataSource.getMotionMeasurement(uuid = uuid)
    }

    /**
     * Builds the analytics properties from the analysis DTO. A null duration or step count is
     * reported as 0, and the optional result state, parameters and error each add their own keys
     * only when present.
     */
    private fun analyticsOnNewResult(measurement: MotionMeasurementDto) {
        val props =
            mutableMapOf<String, Any?>(
                "sampleUuid" to measurement.id,
                "perception_uuid" to measurement.id,
                "success" to true,
                "activity_type" to measurement.type,
                "seconds" to (measurement.metadata.seconds ?: 0),
                "steps" to (measurement.metadata.steps ?: 0),
            )
        measurement.resultState?.let { resultState ->
            props["result_state"] = resultState
            // A result state that toResultState cannot map gets the name "unknown".
            props["result_state_name"] =
                when (val state = resultState.toResultState()) {
                    else -> state?.name ?: "unknown"
                }
        }
        measurement.params?.let { params ->
            props["parameter_count"] = params.size
            // Reports only whether the walk score parameter is present, not its value.
            props["walk_score_exists"] =
                params.containsKey(OSTParamName.WALKING_WALK_SCORE.columnName)
        }
        measurement.error?.let { err ->
            props["analysis_error"] = err.code
            props["analysis_error_message"] = err.message
        }
        analytics.trackEvent(
            "perception_analysis_result",
            props,
            isBlockedByRequestState = true,
        )
    }

    /**
     * Sets the state to Analyzing, then lets the remote source wait for the server's analysis
     * using the caller's timeout and interval. Success is stored locally before the state becomes
     * Analyzed.
     */
    override suspend fun analyzeMotionMeasurement(uuid: String, timeout: Long, interval: Long) {
        updateAnalyserState(OSTAnalyserState.Analyzing)
        val result =
            remoteDataSource.getMotionMeasurement(
                measurementUuid = uuid,
                timeout = timeout,
                interval = interval,
            )
        when (result) {
            is OSTResult.Error -> {
                val exception = result.exception
                // Error analytics send the exception and cause messages as strings, so a missing
                // message is sent as "null".
                analytics.trackEvent(
                    "perception_analysis_result",
                    mapOf(
                        "perception_uuid" to uuid,
                        "success" to false,
                        "message" to exception.message.toString(),
                        "cause-message" to exception.cause?.message.toString(),
                    ),
                    isBlockedByRequestState = true,
                )
                logger.w(
                    TAG,
                    "motion_measurement_analysis_error",
                    mapOf(
                        "sampleUuid" to uuid,
                        "error_type" to exception::class.java.simpleName,
                        "error_message" to (exception.message ?: "unknown"),
                        "is_timeout" to (exception is TimeoutException),
                    ),
                )
                // Only a TimeoutException becomes a Timeout error; any other failure is reported
                // as a ServerError.
                val analyserError = when (exception) {
                    is TimeoutException -> OSTAnalyserError.Timeout(
                        exception, exception.message.toString()
                    )
                    else -> OSTAnalyserError.ServerError(
                        exception, exception.message.toString()
                    )
                }
                updateAnalyserState(
                    OSTAnalyserState.Failed(exception, analyserError)
                )
            }
            is OSTResult.Success -> {
                // The success payload is assumed to be a MotionMeasurementDto; any other type
                // throws ClassCastException here.
                val dto = result.data as MotionMeasurementDto
                logger.i(
                    TAG,
                    "motion_measurement_analysis_success",
                    mapOf(
                        "sampleUuid" to uuid,
                        "result_state" to (dto.resultState?.toString() ?: "unknown"),
                        "activity_type" to dto.type,
                        "duration_seconds" to (dto.metadata.seconds ?: 0),
                        "steps" to (dto.metadata.steps ?: 0),
                    ),
                )
                // Stored before Analyzed is published, so observers that react to Analyzed can
                // read the analysis from the local store.
                updateMotionMeasurementAnalysis(uuid, dto)
                updateAnalyserState(OSTAnalyserState.Analyzed)
                analyticsOnNewResult(dto)
            }
        }
    }

    /**
     * A null request is passed through to the local source as it is.
     */
    override suspend fun getMotionMeasurements(request: TimeRangedDataRequest?): List<OSTMotionMeasurement> {
        return localDataSource.readMotionMeasurements(request)
    }

    override suspend fun getMotionMeasurementById(uuid: String): OSTMotionMeasurement? {
        return localDataSource.getMotionMeasurement(uuid = uuid)
    }

    /**
     * Pending uploads go first, one after another, and then remote changes are fetched. Each
     * upload also drives the shared analyser state.
     */
    override suspend fun sync() {
        localDataSource.getPendingUploads().forEach { measurement -> uploadSample(measurement) }
        getRemoteMotionMeasurements()
    }

    override suspend fun updateMotionMeasurement(
        uuid: String,
        userInputMetaData: OSTUserInputMetaData,
    ) {
        // The local metadata is updated before the remote call. If the remote call throws, the
        // local change stays and no analytics event is sent.
        localDataSource.updateLocalMotionMeasurementMetaData(uuid, userInputMetaData)
        remoteDataSource.updateMotionMeasurement(
            uuid = uuid,
            note = userInputMetaData.note,
            tags = userInputMetaData.tags,
            levelOfAssistance = userInputMetaData.levelOfAssistance,
            assistiveDevice = userInputMetaData.assistiveDevice,
        )

        // Analytics record only whether each field was given, never the note, tags or device
        // values themselves.
        analytics.trackEvent(
            "perception_updated",
            mapOf(
                "perception_uuid" to uuid,
                "note" to (userInputMetaData.note != null),
                "tags" to (userInputMetaData.tags?.isNotEmpty() == true),
                "assistive_device" to (userInputMetaData.assistiveDevice != null),
                "level_of_assistance" to (userInputMetaData.levelOfAssistance != null),
            ),
            isBlockedByRequestState = true,
        )
    }

    /**
     * Deletes locally first, then remotely, then tracks the event; a remote failure ends the call
     * after the local record is already gone.
     */
    override suspend fun deleteMotionMeasurement(uuid: String) {
        localDataSource.deleteMotionMeasurement(uuid = uuid)
        remoteDataSource.deleteMotionMeasurement(uuid = uuid)
        analytics.trackEvent(
            "perception_deleted",
            mapOf("perception_uuid" to uuid),
            isBlockedByRequestState = true,
        )
    }

    /**
     * Pages through remote measurements, passing the last sync time only on the first request and
     * the returned cursor on later ones. It stops when the server sends no next cursor.
     */
    private suspend fun getRemoteMotionMeasurements() {
        // Taken before the first request so that changes made while paging are fetched next time.
        val syncStart = System.currentTimeMillis()
        var nextCursor: String? = null
        var initialRun = true
        while (true) {
            // The stored millisecond timestamp is formatted in UTC. It is recomputed on each page
            // but sent only with the first request.
            val lastUpdate =
                preferenceManager.lastInAppMeasurementSync.toDateString(TimeZone.getTimeZone("UTC"))
            logger.d(
                TAG,
                "get_motion_measurements_start",
                mapOf("last_update" to lastUpdate),
            )

            when (
                val resp =
                    remoteDataSource.getMotionMeasurements(
                        cursor = nextCursor,
                        showCards = true,
                        limit = FETCH_LIMIT,
                        lastUpdate = if (initialRun) lastUpdate else null,
                    )
            ) {
                is ApiResponse.Success -> {
                    logger.i(
                        TAG,
                        "get_motion_measurements_success",
                        mapOf(
                            "records_count" to resp.value.results.size,
                            "next_cursor" to (resp.value.nextCursor ?: "none"),
                        ),
                    )
                    // A record that fails to insert is logged and skipped, so one bad record does
                    // not stop the rest of the page.
                    for (measurement in resp.value.results) {
                        try {
                            localDataSource.insertMotionMeasurement(measurement)
                        } catch (error: Exception) {
                            logger.e(
                                TAG,
                                "error_inserting_motion_measurement",
                                error,
                                mapOf(
                                    "error_message" to (error.message ?: "unknown"),
                                    "error_type" to error::class.java.simpleName,
                                ),
                            )
                        }
                    }
                    nextCursor = resp.value.nextCursor
                    initialRun = false
                    // A null cursor marks the last page. The loop has no other successful exit, so
                    // paging runs until the server stops returning a cursor.
                    if (nextCursor == null) break
                }
                is ApiResponse.Failure -> {
                    // On failure the method returns without saving the sync time, so the next sync
                    // starts again from the old timestamp. Pages already inserted stay in the
                    // local store.
                    logger.e(
                        TAG,
                        "get_motion_measurements_failed",
                        resp.error,
                        mapOf(
                            "error_message" to (resp.error.message ?: "unknown"),
                            "error_type" to resp.error::class.java.simpleName,
                            "last_update" to lastUpdate,
                            "pagination_cursor" to (nextCursor ?: "none"),
                        ),
                    )
                    return
                }
            }
        }

        // The stored sync time is the moment paging started, not when it finished.
        val now = syncStart
        logger.i(
            TAG,
            "motion_measurements_sync_finish",
            mapOf("finish_timestamp" to now.toDateString(pattern = "yyyy-MM-dd")),
        )
        preferenceManager.lastInAppMeasurementSync = now
    }

    override suspend fun clear() {
        // Clears only local measurements; analyser state and the stored sync time are left as they
        // are.
        localDataSource.clearLocalMotionMeasurements()
    }

    /**
     * Unlike updateAnalyserState, this change is not logged.
     */
    override fun resetState() {
        _analyserState.value = OSTAnalyserState.Idle
    }

    /**
     * Uploads one pending measurement and turns every outcome into a log entry, so one failure
     * does not stop the sync loop.
     */
    private suspend fun uploadSample(motionMeasurement: OSTMotionMeasurement) {
        logger.i(
            TAG,
            "motion_measurement_sync_walk",
            mapOf("sampleUuid" to motionMeasurement.id),
        )
        try {
            val sampleUuid = motionMeasurement.id
            // Success, too-small and throwable failures each get their own log; any other result
            // is logged with its error text and toString.
            when (val result = uploadMotionMeasurementSample(uuid = sampleUuid)) {
                is UploadResult.Success -> {
                    logger.i(
                        TAG,
                        "motion_measurement_sample_uploaded",
                        mapOf("sampleUuid" to sampleUuid),
                    )
                }
                is UploadResult.FileTooSmall -> {
                    logger.w(
                        TAG,
                        "motion_measurement_recording_too_small",
                        mapOf("sampleUuid" to sampleUuid),
                    )
                }
                is UploadResult.Failure -> {
                    logger.e(
                        TAG,
                        "motion_measurement_upload_error",
                        result.throwable,
                        mapOf(
                            "sampleUuid" to sampleUuid,
                            "error_type" to result.throwable::class.java.simpleName,
                        ),
                    )
                }
                else -> {
                    logger.e(
                        TAG,
                        "motion_measurement_upload_error",
                        Exception(result.error ?: "unknown error"),
                        mapOf(
                            "sampleUuid" to sampleUuid,
                            "upload_result" to result.toString(),
                            "error_message" to (result.error ?: "unknown"),
                        ),
                    )
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that stopping the coroutine also stops sync, instead of
            // being logged as a failed upload.
            throw e
        } catch (e: Exception) {
            // Any other exception from the upload, including those thrown by data sources, is
            // logged here and swallowed.
            logger.e(
                TAG,
                "motion_measurement_upload_failed",
                e,
                mapOf(
                    "sampleUuid" to motionMeasurement.id,
                    "error_message" to (e.message ?: "unknown"),
                    "error_type" to e::class.java.simpleName,
                ),
            )
        }
    }
}
