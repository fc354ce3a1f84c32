/*
 * Keeps background walking recordings in local storage until their json.gz files are uploaded to
 * S3 through URLs requested in batches, and mirrors daily background measurements from the server
 * into the local database. storeSample turns a recording session into a pending sample;
 * uploadSample pushes one sample, while syncCollectedData pushes every pending sample in chunks of
 * up to 100, with at most 5 concurrent uploads per chunk. Both upload paths run samples through
 * validateSample first, which can delete samples whose files have an implausible size. A sample is
 * deleted locally only after its own upload succeeds. fetchDailyBackgroundRecords pulls
 * measurements changed since the newest stored lastModified, and readDailyBackgroundRecords
 * returns the local copy.
 */
package co.quaneno.android.core.monitoring.background

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.common.data.datasources.remote.models.requests.BatchGetS3UrlRequestItem
import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import co.quaneno.android.core.common.di.OSTCoreKoinComponent
import co.quaneno.android.core.common.logging.OSTLogHandler
import co.quaneno.android.core.common.utils.UTC
import co.quaneno.android.core.common.utils.files.FileHandler
import co.quaneno.android.core.common.utils.toDateString
import co.quaneno.android.core.common.utils.toStringFormat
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

/**
 * Background data repository implementation.
 */
class BgRepositoryImpl(
    val localDataSource: MonitoringLocalDataSource,
    val remoteDataSource: MonitoringRemoteDataSource,
    val logger: OSTLogHandler,
    private val fileProvider: FileHandler,
) : BgRepository, OSTCoreKoinComponent {

    /**
     * Pairs a sample with the File already loaded for it, so the upload step does not resolve the
     * path again; only validateSample builds these.
     */
    internal data class ValidatedSample(val sample: BgSample, val file: File)

    /**
     * Can throw FileNotFoundException, which validateSample catches and turns into a null result.
     */
    private fun loadFile(dataPath: String): File = fileProvider.loadFile(dataPath)

    /**
     * The stored sample has a null uploadTime, which is what marks it as pending for
     * syncCollectedData; a missing seconds value is stored as 0.
     */
    override suspend fun storeSample(recordingSession: BgRecordingSession) {
        val uuid = recordingSession.uuid

        /**
         * The session timestamp is epoch milliseconds; the Calendar only converts it to a Date,
         * and the instant does not depend on the default time zone.
         */
        val calendar = Calendar.getInstance().apply {
            timeInMillis = recordingSession.timestamp
        }
        val timestamp = calendar.time

        /**
         * Every stored sample gets the activity "walk", whatever the session recorded.
         */
        localDataSource.insertBgSample(
            BgSample(
                uuid = uuid,
                activity = ACTIVITY_NAME_WALK,
                timestamp = timestamp,
                seconds = recordingSession.seconds ?: 0,
                pedometer = recordingSession.pedometer,
                dataPath = recordingSession.dataPath,
                uploadTime = null,
            ),
        )
    }

    /**
     * Returns true only after the file is uploaded and the local row deleted. It returns false for
     * an invalid file, a failed URL request, a response without this uuid or a failed upload; in
     * those cases the sample stays stored for a later sync, unless validation deleted it.
     */
    override suspend fun uploadSample(uuid: String): Boolean {
        logger.d(TAG, "upload_bg_sample", mapOf("perception_uuid" to uuid))

        val sample = localDataSource.getSample(uuid)

        val validated = validateSample(sample) ?: return false

        val dataPath = validated.file

        // The timestamp is formatted in UTC, and the extension names the format the stored file is
        // expected to have.
        val getS3UrlRequest = BatchGetS3UrlRequestItem(
            uuid = uuid,
            fileExtension = "json.gz",
            localizedTimestamp = sample.timestamp.toStringFormat(timeZone = UTC),
        )
        when (val resp = remoteDataSource.getBatchS3Urls(listOf(getS3UrlRequest))) {
            is ApiResponse.Failure -> {
                logger.w(
                    TAG,
                    "bg_upload_failed",
                    mapOf(
                        "uuid" to uuid,
                        "error" to (resp.error.message ?: "batch sign failed"),
                    ),
                )
                return false
            }

            is ApiResponse.Success -> {
                // The batch response is matched by uuid rather than position, so a response that
                // lacks this uuid counts as a failure instead of using another sample's URL.
                val s3Response = resp.value.firstOrNull { it.uuid == uuid } ?: run {
                    logger.w(
                        TAG,
                        "sync_batch_uuid_mismatch",
                        mapOf("perception_uuid" to uuid),
                    )
                    return false
                }
                val uploadResult = remoteDataSource.uploadFileToS3(s3Response, dataPath)
                if (uploadResult != UploadResult.Success) {
                    logger.w(
                        TAG,
                        "bg_upload_failed",
                        mapOf(
                            "uuid" to uuid,
                            "error" to uploadResult.toString(),
                        ),
                    )
                    return false
                }

                logger.i(
                    TAG,
                    "bg_upload_success",
                    mapOf("uuid" to uuid),
                )
                // Deletion comes only after a confirmed upload, so a failure at any earlier step
                // leaves the row to be retried.
                localDataSource.deleteSample(uuid)
                return true
            }
        }
    }

    override suspend fun syncCollectedData() {
        logger.d(TAG, "sync_collected_data")

        val allSamples = localDataSource.getRawBgSamples()

        // Clean up samples that were already uploaded but not deleted.
        allSamples.filter { it.uploadTime != null }.forEach {
            localDataSource.deleteSample(it.uuid)
        }

        // For example, with 3 stored samples where one has an uploadTime, that one was deleted
        // above and the other 2 go on to the batch upload.
        val samplesToUpload = allSamples.filter { it.uploadTime == null }
        logger.i(
            TAG,
            "sync_collected_data_pending_samples",
            mapOf("pending_samples_count" to samplesToUpload.size),
        )
        if (samplesToUpload.isEmpty()) return

        syncCollectedDataBatch(samplesToUpload)
    }

    /**
     * A failure in one chunk only adds to the failure count; later chunks are still attempted, and
     * the totals are logged once at the end.
     */
    private suspend fun syncCollectedDataBatch(pending: List<BgSample>) {
        // Validation has side effects: samples with too large or too small files are deleted here
        // and never reach the chunks.
        val validated = pending.mapNotNull { validateSample(it) }
        if (validated.isEmpty()) {
            logger.i(
                TAG,
                "sync_batch_all_invalid",
                mapOf("original_count" to pending.size),
            )
            return
        }

        // For example, 250 valid samples give chunks of 100, 100 and 50, which are processed one
        // after another.
        val chunks = validated.chunked(BATCH_CHUNK_SIZE)
        logger.i(
            TAG,
            "sync_batch_start",
            mapOf("total_samples" to validated.size, "chunk_count" to chunks.size),
        )

        var totalUploaded = 0
        var totalFailed = 0

        chunks.forEachIndexed { idx, chunk ->
            val getS3UrlRequests = chunk.map { item ->
                BatchGetS3UrlRequestItem(
                    uuid = item.sample.uuid,
                    fileExtension = "json.gz",
                    localizedTimestamp = item.sample.timestamp.toStringFormat(timeZone = UTC),
                )
            }

            logger.d(
                TAG,
                "sync_batch_chunk_start",
                mapOf("chunk_index" to idx, "chunk_size" to chunk.size),
            )

            // One URL request covers the whole chunk, so if it fails, every sample in the chunk is
            // counted as failed and return@forEachIndexed moves on to the next chunk.
            when (val resp = remoteDataSource.getBatchS3Urls(getS3UrlRequests)) {
                is ApiResponse.Failure -> {
                    logger.e(
                        TAG,
                        "sync_batch_chunk_api_failed",
                        resp.error,
                        mapOf(
                            "chunk_index" to idx,
                            "error_code" to (resp.errorCode ?: 0),
                            "remaining_chunks" to chunks.size - idx - 1,
                        ),
                    )
                    totalFailed += chunk.size
                    return@forEachIndexed
                }

                is ApiResponse.Success -> {
                    // Keys the URLs by uuid for lookup during the upload; with duplicate uuids in
                    // the response, the last entry wins.
                    val urlMap = resp.value.associateBy { it.uuid }
                    val results = uploadChunkToS3(chunk, urlMap)
                    // results holds one Boolean per sample in the chunk, so uploaded plus failed
                    // always equals the chunk size.
                    val uploaded = results.count { it }
                    val failed = results.count { !it }

                    totalUploaded += uploaded
                    totalFailed += failed

                    logger.i(
                        TAG,
                        "sync_batch_chunk_complete",
                        mapOf(
                            "chunk_index" to idx,
                            "uploaded" to uploaded,
                            "failed" to failed,
                        ),
                    )
                }
            }
        }

        logger.i(
            TAG,
            "sync_batch_complete",
            mapOf("total_uploaded" to totalUploaded, "total_failed" to totalFailed),
        )
    }

    /**
     * Validates a sample's file before S3 upload.
     *
     * Returns null if the data path is blank or the file is missing, too big, or too small.
     * Samples whose file is too big or too small are also deleted.
     */
    private suspend fun validateSample(sample: BgSample): ValidatedSample? {
        // The checks run in a fixed order (path, existence, too big, too small), and the first one
        // that fails decides the logged reason.
        if (fileProvider.isNullOrBlank(sample.dataPath)) {
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                FileNotFoundException("dataPath is null or blank"),
                mapOf("perception_uuid" to sample.uuid, "reason" to "null_blank_path"),
            )
            return null
        }

        val file = try {
            // The non-null assertion depends on the blank check above having already returned for
            // a null path.
            loadFile(sample.dataPath!!)
        } catch (e: FileNotFoundException) {
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                e,
                mapOf("perception_uuid" to sample.uuid, "reason" to "file_not_found"),
            )
            return null
        }

        // Unlike a blank path or a missing file, a size failure also deletes the sample, so it is
        // not picked up again by later syncs.
        if (fileProvider.isFileTooBig(file)) {
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                Exception("unreasonable file size"),
                mapOf("perception_uuid" to sample.uuid, "reason" to "file_too_big"),
            )
            localDataSource.deleteSample(sample.uuid)
            return null
        }
        if (fileProvider.isFileTooSmall(file)) {
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                Exception("unreasonable file size"),
                mapOf("perception_uuid" to sample.uuid, "reason" to "file_too_small"),
            )
            localDataSource.deleteSample(sample.uuid)
            return null
        }

        return ValidatedSample(sample, file)
    }

    /**
     * Uploads validated samples to S3 with bounded concurrency.
     * Returns list of booleans indicating success/failure per sample.
     * Deletes successfully uploaded samples from local storage.
     */
    private suspend fun uploadChunkToS3(
        chunk: List<ValidatedSample>,
        urlMap: Map<String, GetS3UrlResponse>,
    ): List<Boolean> = coroutineScope {
        // A new semaphore is created for each call, so at most 5 uploads from this chunk are in
        // flight at once; since chunks run in sequence, that is also the overall limit.
        val semaphore = Semaphore(S3_UPLOAD_CONCURRENCY)
        // awaitAll returns results in chunk order, one for each sample, whichever upload finishes
        // first.
        chunk.map { validated ->
            async {
                semaphore.withPermit {
                    val s3Response = urlMap[validated.sample.uuid]
                        ?: run {
                            logger.w(
                                TAG,
                                "sync_batch_uuid_mismatch",
                                mapOf("perception_uuid" to validated.sample.uuid),
                            )
                            // Leaves the async block with false; withPermit still releases the
                            // permit on this non-local return.
                            return@async false
                        }

                    val uploadResult = remoteDataSource.uploadFileToS3(s3Response, validated.file)
                    if (uploadResult != UploadResult.Success) {
                        logger.w(
                            TAG,
                            "bg_upload_failed",
                            mapOf(
                                "perception_uuid" to validated.sample.uuid,
                                "error" to uploadResult.toString(),
                                "batch" to true,
                            ),
                        )
                        // The sample is not deleted, so it stays pending for the next sync.
                        return@withPermit false
                    }

                    logger.i(
                        TAG,
                        "bg_upload_success",
                        mapOf("perception_uuid" to validated.sample.uuid, "batch" to true),
                    )
                    // Each successful sample is deleted as soon as its own upload succeeds,
                    // without waiting for the rest of the chunk.
                    localDataSource.deleteSample(validated.sample.uuid)
                    true
                }
            }
        }.awaitAll()
    }

    /**
     * Runs an incremental sync: the newest stored lastModified becomes the lower bound for the
     * server query.
     */
    override suspend fun fetchDailyBackgroundRecords() {
        val lastModified = localDataSource.getMaxDailyBackgroundLastModified()

        // With no stored measurements this is null, and the request is sent with no modifiedAfter
        // bound.
        val modifiedAfter = lastModified?.let {
            it.toDateString(TimeZone.getTimeZone("UTC"))
        }

        logger.d(TAG, "Syncing daily background measurements, modifiedAfter: $modifiedAfter")

        val response = remoteDataSource.getDailyBackgroundMeasurements(modifiedAfter)

        when (response) {
            is ApiResponse.Failure -> {
                logger.e(TAG, "Failed to sync daily background measurements", response.error)
            }

            is ApiResponse.Success -> {
                val measurements = response.value.results.asDatabaseModels()
                logger.d(TAG, "Received ${measurements.size} daily background measurements")
                // An empty result skips the insert, so the local table is left as it is.
                if (measurements.isEmpty()) return

                localDataSource.insertDailyBackgroundMeasurements(measurements)
                logger.d(TAG, "Successfully synced daily background measurements")
            }
        }
    }

    /**
     * The database read runs on the IO dispatcher, so callers on any dispatcher can call this.
     */
    override suspend fun readDailyBackgroundRecords(): List<OSTDailyBackgroundMeasurement> =
        withContext(Dispatchers.IO) {
            localDataSource
                .getDailyBackgroundMeasurements()
                .asDomainModels()
        }

    /**
     * Removes the locally stored background data through a single data source call; nothing on the
     * server is affected.
     */
    override suspend fun clear() {
        localDataSource.clearLocalBackgroundData()
    }

    companion object {
        /**
         * The fallback name applies when simpleName is null, for example for an anonymous class.
         */
        val TAG: String = BgRepositoryImpl::class.java.simpleName ?: "BgRepositoryImpl"
        private const val BATCH_CHUNK_SIZE = 100
        private const val S3_UPLOAD_CONCURRENCY = 5
        private const val ACTIVITY_NAME_WALK = "walk"
    }
}
