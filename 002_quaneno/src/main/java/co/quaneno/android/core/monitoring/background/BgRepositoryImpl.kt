/*
 * Turns recording sessions into pending local samples tagged as a walk, then uploads each sample's
 * file to S3 and deletes its local row once the upload succeeds. Both the single upload path
 * (uploadSample) and the bulk path (syncCollectedData, then syncCollectedDataBatch, then
 * uploadChunkToS3) run validateSample first. They then request presigned URLs through
 * getBatchS3Urls and push the file with uploadFileToS3. Daily background measurements are fetched
 * incrementally from the newest locally stored last-modified stamp, cached in local storage and
 * read back from it.
 */
package co.quaneno.android.core.monitoring.background

import android.util.Log
import co.quaneno.android.core.common.analytics.SdkEvent
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.requests.BatchGetS3UrlRequestItem
import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.UTC
import co.quaneno.android.core.common.utils.toDateString
import co.quaneno.android.core.common.utils.toStringFormat
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.monitoring.data.domain.BgSample
import co.quaneno.android.core.monitoring.data.domain.asDatabaseModels
import co.quaneno.android.core.monitoring.data.domain.asDomainModels
import co.quaneno.android.core.monitoring.data.local.MonitoringLocalDataSource
import co.quaneno.android.core.monitoring.data.remote.MonitoringRemoteDataSource
import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal class BgRepositoryImpl(
    private val localDataSource: MonitoringLocalDataSource,
    private val remoteDataSource: MonitoringRemoteDataSource,
    private val logger: OSTLogHandler,
    private val fileProvider: FileHandler,
) : BgRepository, OSTCoreKoinComponent {

    /**
     * Carries the file resolved during validation so the upload step uses that same File instead
     * of loading the path again.
     */
    private data class ValidatedSample(val sample: BgSample, val file: File)

    companion object {
        val TAG: String = BgRepositoryImpl::class.java.simpleName ?: "BgRepositoryImpl"
        /**
         * Samples per presigned-URL request; for example, 250 valid samples become chunks of 100,
         * 100 and 50.
         */
        private const val BATCH_CHUNK_SIZE = 100
        /**
         * Caps concurrent S3 uploads within one chunk; chunks themselves never overlap.
         */
        private const val S3_UPLOAD_CONCURRENCY = 5
        private const val ACTIVITY_NAME_WALK = "walk"
    }

    private fun loadFile(dataPath: String): File = fileProvider.loadFile(dataPath)

    /**
     * A null uploadTime marks the row as pending, which is what syncCollectedData selects for
     * upload; a missing duration is stored as 0 seconds.
     */
    override suspend fun storeSample(recordingSession: BgRecordingSession) {
        val sample = BgSample(
            uuid = recordingSession.uuid,
            activityName = ACTIVITY_NAME_WALK,
            timestamp = Calendar.getInstance().apply {
                // The Calendar only converts the session's epoch milliseconds into the Date the
                // sample stores.
                timeInMillis = recordingSession.timestamp
            }.time,
            seconds = recordingSession.seconds ?: 0,
            pedometer = recordingSession.pedometer,
            dataPath = recordingSession.dataPath,
            uploadTime = null,
        )
        localDataSource.insertBgSample(sample)
    }

    /**
     * Returns true only when the file reached S3 and the local row was deleted. It returns false
     * for an unknown uuid, a failed validation, a failed URL request, a response without this
     * uuid, or any non-success upload result.
     */
    override suspend fun uploadSample(
        patientId: String,
        uuid: String,
    ): Boolean {
        logger.event(SdkEvent.UPLOAD_BG_SAMPLE, TAG, Log.DEBUG, extras = mapOf("perception_uuid" to uuid))
        val sample = localDataSource.getSample(uuid) ?: return false
        // Validation can itself delete the row when the file size is rejected, so a false result
        // here does not mean the sample is still pending.
        val validated = validateSample(sample) ?: return false

        val item = BatchGetS3UrlRequestItem(
            uuid = uuid,
            fileType = "json.gz",
            timestamp = sample.timestamp.toStringFormat(timeZone = UTC),
        )

        // Uses the batch endpoint with a one-item list, so the matching URL still has to be picked
        // out of the response by uuid.
        val urlResponse = remoteDataSource.getBatchS3Urls(patientId, listOf(item))
        if (urlResponse is ApiResponse.Failure) {
            logger.event(
                event = SdkEvent.BG_UPLOAD_FAILED,
                tag = TAG,
                level = Log.WARN,
                extras = mapOf("uuid" to uuid, "error" to (urlResponse.error.message ?: "batch sign failed")),
            )
            return false
        }

        // The cast holds because the Failure case has already returned; ApiResponse is matched
        // exhaustively by these two cases below.
        val s3Response = (urlResponse as ApiResponse.Success)
            .value.firstOrNull { it.uuid == uuid }
            ?: run {
                logger.event(
                    event = SdkEvent.SYNC_BATCH_UUID_MISMATCH,
                    tag = TAG,
                    level = Log.WARN,
                    extras = mapOf("perception_uuid" to uuid),
                )
                return false
            }

        val uploadResult = remoteDataSource.uploadFileToS3(patientId, s3Response, validated.file)
        return if (uploadResult != UploadResult.Success) {
            logger.event(
                event = SdkEvent.BG_UPLOAD_FAILED,
                tag = TAG,
                level = Log.WARN,
                extras = mapOf("uuid" to uuid, "error" to uploadResult.toString()),
            )
            false
        } else {
            logger.event(event = SdkEvent.BG_UPLOAD_SUCCESS, tag = TAG, extras = mapOf("uuid" to uuid))
            // The row is deleted only after a successful upload, so every failure above leaves it
            // in place for the next sync.
            localDataSource.deleteSample(uuid)
            true
        }
    }

    /**
     * Deletes rows that already have an upload time, then hands the rest to the batch path;
     * returns quietly when nothing is pending.
     */
    override suspend fun syncCollectedData(patientId: String) {
        logger.event(event = SdkEvent.SYNC_COLLECTED_DATA, tag = TAG, level = Log.DEBUG)
        val allSamples = localDataSource.getRawBgSamples()

        // Clean up samples that were already uploaded but not yet deleted
        val alreadyUploaded = allSamples.filter { it.uploadTime != null }
        // These rows are removed without being uploaded again.
        for (sample in alreadyUploaded) {
            localDataSource.deleteSample(sample.uuid)
        }

        val pendingSamples = allSamples.filter { it.uploadTime == null }
        logger.event(
            event = SdkEvent.SYNC_COLLECTED_DATA_PENDING_SAMPLES,
            tag = TAG,
            extras = mapOf("pending_samples_count" to pendingSamples.size),
        )
        if (pendingSamples.isEmpty()) return

        syncCollectedDataBatch(patientId, pendingSamples)
    }

    /**
     * Samples that fail validation are dropped from this run after validateSample logs them.
     * Depending on the reason, their rows are either kept or deleted there.
     */
    private suspend fun syncCollectedDataBatch(
        patientId: String,
        pending: List<BgSample>,
    ) {
        val validSamples = pending.mapNotNull { validateSample(it) }

        if (validSamples.isEmpty()) {
            logger.event(
                SdkEvent.SYNC_BATCH_ALL_INVALID, TAG,
                extras = mapOf("original_count" to pending.size),
            )
            return
        }

        val chunks = validSamples.chunked(BATCH_CHUNK_SIZE)

        logger.event(
            SdkEvent.SYNC_BATCH_START, TAG,
            extras = mapOf("total_samples" to validSamples.size, "chunk_count" to chunks.size),
        )

        var totalUploaded = 0
        var totalFailed = 0

        // Chunks run one after another: a chunk's uploads all finish before the next chunk's URLs
        // are requested.
        for ((chunkIndex, chunk) in chunks.withIndex()) {
            val batchItems = chunk.map { validated ->
                BatchGetS3UrlRequestItem(
                    uuid = validated.sample.uuid,
                    fileType = "json.gz",
                    timestamp = validated.sample.timestamp.toStringFormat(timeZone = UTC),
                )
            }

            logger.event(
                SdkEvent.SYNC_BATCH_CHUNK_START, TAG, Log.DEBUG,
                extras = mapOf("chunk_index" to chunkIndex, "chunk_size" to chunk.size),
            )

            val urlResponse = remoteDataSource.getBatchS3Urls(patientId, batchItems)

            if (urlResponse is ApiResponse.Failure) {
                logger.event(
                    SdkEvent.SYNC_BATCH_CHUNK_API_FAILED, TAG, Log.ERROR,
                    throwable = urlResponse.error,
                    extras = mapOf(
                        "chunk_index" to chunkIndex,
                        "error_code" to (urlResponse.errorCode ?: 0),
                        "remaining_chunks" to (chunks.size - chunkIndex - 1),
                    ),
                )
                // Only the current chunk is counted as failed, and the loop stops. With 3 chunks
                // and a failure at index 1, remaining_chunks is 1, chunk 2 is never tried, and all
                // of those rows stay pending.
                totalFailed += chunk.size
                break
            }

            val urlMap = (urlResponse as ApiResponse.Success)
                .value.associateBy { it.uuid }
            val uploadResults = uploadChunkToS3(patientId, chunk, urlMap)
            val uploaded = uploadResults.count { it }
            val failed = uploadResults.count { !it }
            totalUploaded += uploaded
            totalFailed += failed

            logger.event(
                SdkEvent.SYNC_BATCH_CHUNK_COMPLETE, TAG,
                extras = mapOf("chunk_index" to chunkIndex, "uploaded" to uploaded, "failed" to failed),
            )
        }

        logger.event(
            SdkEvent.SYNC_BATCH_COMPLETE, TAG,
            extras = mapOf("total_uploaded" to totalUploaded, "total_failed" to totalFailed),
        )
    }

    /**
     * Checks run in order: a blank path, then file loading, then size limits. The first failure
     * logs UPLOAD_BG_ABORTED and returns null.
     */
    private suspend fun validateSample(sample: BgSample): ValidatedSample? {
        // A blank or null path keeps the row, so the sample is checked again on every sync.
        if (fileProvider.isNullOrBlank(sample.dataPath)) {
            logger.event(
                event = SdkEvent.UPLOAD_BG_ABORTED, tag = TAG, level = Log.ERROR,
                throwable = FileNotFoundException("dataPath is null or blank"),
                extras = mapOf("perception_uuid" to sample.uuid, "reason" to "null_blank_path"),
            )
            return null
        }

        val file: File
        try {
            file = loadFile(sample.dataPath!!)
        } catch (error: FileNotFoundException) {
            logger.event(
                event = SdkEvent.UPLOAD_BG_ABORTED, tag = TAG, level = Log.ERROR, throwable = error,
                extras = mapOf("perception_uuid" to sample.uuid, "reason" to "file_not_found"),
            )
            return null
        }

        if (fileProvider.isFileTooBig(file)) {
            logger.event(
                event = SdkEvent.UPLOAD_BG_ABORTED, tag = TAG, level = Log.ERROR,
                throwable = Exception("unreasonable file size"),
                extras = mapOf("perception_uuid" to sample.uuid, "reason" to "file_too_big"),
            )
            // An oversized file's row is deleted, so the sample is not attempted again; the file
            // itself is not touched here.
            localDataSource.deleteSample(sample.uuid)
            return null
        }

        if (fileProvider.isFileTooSmall(file)) {
            logger.event(
                event = SdkEvent.UPLOAD_BG_ABORTED, tag = TAG, level = Log.ERROR,
                throwable = Exception("unreasonable file size"),
                extras = mapOf("perception_uuid" to sample.uuid, "reason" to "file_too_small"),
            )
            // The same applies to an undersized file: the row is removed and the file is left as
            // it is.
            localDataSource.deleteSample(sample.uuid)
            return null
        }

        return ValidatedSample(sample, file)
    }

    /**
     * Returns one Boolean per sample in chunk order, because map followed by awaitAll preserves
     * order. Inside coroutineScope, an exception in one upload cancels its siblings and is
     * rethrown.
     */
    private suspend fun uploadChunkToS3(
        patientId: String,
        chunk: List<ValidatedSample>,
        urlMap: Map<String, GetS3UrlResponse>,
    ): List<Boolean> = coroutineScope {
        // A new semaphore per call limits this chunk to 5 uploads in flight; the others suspend
        // until a permit is released.
        val semaphore = Semaphore(S3_UPLOAD_CONCURRENCY)
        chunk.map { validated ->
            async {
                semaphore.withPermit {
                    val s3Response = urlMap[validated.sample.uuid] ?: run {
                        logger.event(
                            SdkEvent.SYNC_BATCH_UUID_MISMATCH, TAG, Log.WARN,
                            extras = mapOf("perception_uuid" to validated.sample.uuid),
                        )
                        // Returning from withPermit releases the permit, and a sample whose uuid
                        // the server did not sign counts as failed.
                        return@withPermit false
                    }

                    val uploadResult = remoteDataSource.uploadFileToS3(patientId, s3Response, validated.file)
                    if (uploadResult != UploadResult.Success) {
                        logger.event(
                            event = SdkEvent.BG_UPLOAD_FAILED, tag = TAG, level = Log.WARN,
                            extras = mapOf(
                                "perception_uuid" to validated.sample.uuid,
                                "error" to uploadResult.toString(),
                                "batch" to true,
                            ),
                        )
                        false
                    } else {
                        logger.event(
                            SdkEvent.BG_UPLOAD_SUCCESS, TAG,
                            extras = mapOf("perception_uuid" to validated.sample.uuid, "batch" to true),
                        )
                        // Each successful upload deletes its own row right away, so rows already
                        // uploaded stay deleted even if later uploads in the chunk fail.
                        localDataSource.deleteSample(validated.sample.uuid)
                        true
                    }
                }
            }
        }.awaitAll()
    }

    /**
     * The newest stored last-modified value, formatted in UTC, bounds the request; with no stored
     * records, null is passed on to the remote source.
     */
    override suspend fun fetchDailyBackgroundRecords(patientId: String) {
        val modifiedAfter = localDataSource.getMaxDailyBackgroundLastModified()?.toDateString(
            timeZone = TimeZone.getTimeZone("UTC"),
        )

        logger.d(TAG, "Syncing daily background measurements, modifiedAfter: $modifiedAfter")
        val response = remoteDataSource.getDailyBackgroundMeasurements(patientId, modifiedAfter)

        val records = when (response) {
            is ApiResponse.Success -> response.value.results.asDatabaseModels()
            is ApiResponse.Failure -> {
                logger.e(TAG, "Failed to sync daily background measurements", response.error)
                // On failure the local cache is left untouched.
                return
            }
        }
        logger.d(TAG, "Received ${records.size} daily background measurements")

        // An empty result skips the insert, so nothing already stored is changed.
        if (records.isEmpty()) return

        localDataSource.insertDailyBackgroundMeasurements(records)
        logger.d(TAG, "Successfully synced daily background measurements")
    }

    /**
     * Runs the local read on the IO dispatcher and maps database rows to the public measurement
     * type.
     */
    override suspend fun readDailyBackgroundRecords(): List<OSTDailyBackgroundMeasurement> = withContext(Dispatchers.IO) {
        localDataSource.getDailyBackgroundMeasurements().asDomainModels()
    }

    /**
     * Delegates to clearLocalBackgroundData.
     */
    override suspend fun clear() {
        localDataSource.clearLocalBackgroundData()
    }
}
