/*
 * Coordinates walk recordings between local storage and a remote service: a recording is stored
 * locally, uploaded later as a data file, then polled for an analysis summary that is written back
 * locally. uploadSample(uuid) looks up the walk and resolves its file, which is a mock file when
 * the mockIMU preference is set. It then checks the file, uploads it, reports the outcome to
 * analytics and records an upload date only on success. sync uploads all pending walks first, then
 * requests analysis for walks pending analysis. Most failures are logged and returned as results
 * rather than thrown.
 */
package co.quaneno.android.core.internal.data.repository

import android.content.Context

import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.Result
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.utils.PreferenceManager

import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

internal class WalkRepositoryImpl(
    private val context: Context,
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: LogHandler, private val analytics: AnalyticsHandler
) : WalkRepository {

    companion object {
        const val TAG = "WalkRepositoryImpl"
    }

    /** Loads the file according to preferences */
    private fun loadFile(dataPath: String): File {
        // When mockIMU is set, the walk's own dataPath is ignored and the local data source's mock
        // file is used instead, so validation and upload run against that file.
        return if (preferenceManager.mockIMU) {
            logger.d(TAG, "replace perception file with test duplicate")
            localDataSource.getMockPerceptionData(context)
        } else {
            File(dataPath)
        }
    }

    /**
     * Runs on the IO dispatcher; lastInAppWalk is set to wall-clock milliseconds only after
     * insertWalk returns, so an insert that throws leaves the preference unchanged.
     */
    override suspend fun storeSample(recordingSession: RecordingSession) = withContext(Dispatchers.IO) {
        localDataSource.insertWalk(recordingSession)
        preferenceManager.lastInAppWalk = System.currentTimeMillis()
        logger.i(TAG, "sample stored", mapOf("uuid" to recordingSession.uuid))
    }

    override suspend fun uploadSample(uuid: String): UploadResult {
        logger.d(TAG, "upload start", mapOf("uuid" to uuid))

        val walk = localDataSource.getWalk(uuid)
        if (walk == null) {
            val error = "upload abort - walk not found"
            logger.e(TAG, error, FileNotFoundException(error), mapOf("uuid" to uuid))
            return UploadResult.FileNotFound("File not found")
        }

        logger.d(TAG, "walk - uuid=$uuid, path = ${walk.dataPath}")

        val dataPath = walk.dataPath
        // A walk that exists but has a null or whitespace-only path, such as "  ", is reported as
        // FileNotFound before any File is built from it.
        if (dataPath.isNullOrBlank()) {
            val error = "upload abort - dataPath is null or blank"
            logger.e(TAG, error, Exception(error), mapOf("uuid" to uuid))
            return UploadResult.FileNotFound(error)
        }

        val dataFile = loadFile(dataPath)
        val fileValidationResult = validateFile(dataFile)
        // Any validation result other than Success is logged and returned to the caller unchanged.
        if (fileValidationResult != UploadResult.Success) {
            val error = "upload abort - $fileValidationResult"
            logger.e(TAG, error, Exception(error), mapOf("uuid" to uuid))
            return fileValidationResult
        }

        // Perform the actual upload and handle the result
        val result = remoteDataSource.uploadInAppWalk(uuid, walk, dataFile)
        // The success flag is true only for the Success object; the error field holds the result's
        // string form even on success.
        analytics.trackEvent("perception_upload_result", mapOf(
                "perception_uuid" to uuid,
                "success" to (result == UploadResult.Success),
                "error" to result.toString()
        ))
        when(result) {
            is UploadResult.Success -> {
                logger.i(TAG, "upload success", mapOf("uuid" to uuid))
                // Only this branch updates the local walk, stamping it with the current moment
                // from the default Calendar, so failed uploads leave the stored walk untouched.
                val uploadDate = Calendar.getInstance().time
                localDataSource.updateLocalWalk(uuid, uploadDate)
                return UploadResult.Success
            }
            else -> {
                return result
            }
        }
    }

    /** Checks if the file meets basic upload requirements. */
    private fun validateFile(file: File): UploadResult {
        if (!file.exists()) return UploadResult.FileNotFound("File not found")
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, and a file of exactly that size
        // passes; an oversized file is reported through the FileNotFound variant with the message
        // "File too large".
        if (file.length() > 10 * 1024 * 1024) return UploadResult.FileNotFound("File too large")  // 10 MB
        return UploadResult.Success
    }

    /** Updates the walk summary in the local data source. */
    private suspend fun updateWalkSummary(uuid: String, result: WalkDataDto) {
        localDataSource.updateLocalWalkAnalysis(uuid, result)
    }

    /**
     * On success the summary is tracked and saved; fully_analyzed is true only when walkScore is
     * above 0.0, so a score of 0.0 is still saved but reported as not fully analyzed. On error
     * nothing is stored.
     */
    override suspend fun analyzeSample(uuid: String, timeout: Long, interval: Long) {
        val result = remoteDataSource.getWalkSummery(uuid, timeout, interval)
        when (result) {
            is Result.Success -> {
                val walkDataDto = result.data
                analytics.trackEvent("perception_analysis_result", mapOf(
                        "perception_uuid" to uuid,
                        "success" to true,
                        "steps" to walkDataDto.steps,
                        "fully_analyzed" to (walkDataDto.walkScore > 0.0)
                ))
                updateWalkSummary(uuid, walkDataDto)
            }
            is Result.Error -> {
                logger.w(TAG, "analyzeSample - error: ${result.exception}", mapOf("uuid" to uuid))
                return
            }
        }
    }

    override suspend fun getWalks(): Flow<List<Walk>> {
        return localDataSource.getWalks()
    }

    override suspend fun getWalkById(uuid: String): Walk? {
        return localDataSource.getWalk(uuid)
    }

    override suspend fun sync() {
        // Uploads run one after another; each goes through the private wrapper below, so a failing
        // walk does not stop the remaining ones.
        localDataSource.getPendingUploads().forEach { walk ->
            uploadSample(walk)
        }

        // Called with only a uuid, so timeout and interval take the defaults declared on the
        // interface; this loop has no catch, so an exception here leaves sync.
        localDataSource.getPendingAnalysis().forEach { walk ->
            analyzeSample(walk.uuid)
        }
    }

    override suspend fun clear() {
        localDataSource.clearLocalWalks()
    }

    /**
     * Used by sync, this overload delegates to uploadSample(uuid) and only logs the outcome, so
     * callers get nothing back.
     */
    private suspend fun uploadSample(walk: Walk) {
        logger.i(TAG, "Syncing walk with UUID: ${walk.uuid}")
        try {
            when (val result = uploadSample(walk.uuid)) {
                is UploadResult.Success -> {
                    logger.i(TAG, "Sample ${walk.uuid} uploaded")
                }
                is UploadResult.Failure -> {
                    logger.e(TAG, "Error uploading sample", result.throwable)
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
                    logger.e(TAG, "Error uploading sample $result", Exception(result.error))
                }
            }
        } catch (e: Exception) {
            // Exceptions from the lookup, file access or upload are logged here instead of
            // propagating to sync.
            logger.e(TAG, "Failed to upload walk with UUID: ${walk.uuid}, error: ${e.message}", e)
        }
    }
}
