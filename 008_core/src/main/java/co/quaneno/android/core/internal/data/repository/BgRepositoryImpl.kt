/*
 * Keeps background recording sessions as local samples, uploads each sample's data file and
 * deletes the sample once the server accepts it, then pulls analyzed background records in pages
 * and aggregates them by time window. storeSample inserts a sample and, in Enhanced sync mode,
 * sends it through uploadSample at once. syncCollectedData sends every pending sample through that
 * same path later. getAnalyzedResults reads lastBgResultSync as its start date and writes it back
 * only if every page succeeds. The preference timestamps lastBgSampleCollected, lastBgUploadSync
 * and lastBgResultSync are the state these calls share across runs.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangeSlicer
import co.quaneno.android.core.external.services.OSTAnalyticsHandler
import co.quaneno.android.core.internal.aggregation.aggregateSamplesByTimePeriod
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.toDomainModel
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.monitoring.Trigger
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.files.FileHandler
import co.quaneno.android.core.internal.utils.toDateString

import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.flow.Flow

internal class BgRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
    private val analytics: OSTAnalyticsHandler,
    private val fileProvider: FileHandler
) : BgRepository, OSTCoreKoinComponent {

    companion object {
        /**
         * Used as the tag for every logger call in this class.
         */
        val TAG: String = BgRepositoryImpl::class.java.simpleName ?: "BgRepositoryImpl"
    }

    /**
     * uploadSample relies on this call throwing FileNotFoundException for a missing file, which it
     * catches and logs.
     */
    private fun loadFile(dataPath: String): File {
        return fileProvider.loadFile(dataPath)
    }

    override suspend fun storeSample(recordingSession: OSTRecordingSession) {
        with(recordingSession) {
            // Turns the session's epoch-millisecond timestamp into a Date by setting it on a
            // Calendar and reading time back.
            val timestamp = Calendar.getInstance().run {
                timeInMillis = recordingSession.timestamp
                time
            }

            // A null seconds or trigger becomes 0, the float argument is fixed at 0.0f and the
            // last argument is null.
            val tempSample = BgSample(
                uuid,
                activityType.serializedName,
                timestamp,
                seconds ?: 0,
                pedometer,
                0.0f,
                trigger ?: 0,
                dataPath,
                null,
            )
            // The insert must come before the immediate upload, because uploadSample looks the
            // sample up by uuid in local storage.
            localDataSource.insertBgSample(tempSample)
            logger.i(TAG, "bg_sample_stored", mapOf("sampleUuid" to uuid))
            preferenceManager.lastBgSampleCollected = System.currentTimeMillis()

            uploadImmediatelyIfIsInEnhancedMode(this)
        }
    }

    private suspend fun uploadImmediatelyIfIsInEnhancedMode(session: OSTRecordingSession) {
        // In any other sync configuration the sample waits in local storage until
        // syncCollectedData runs.
        if (preferenceManager.syncConfigurations != OSTSyncConfigurations.Enhanced)
            return

        logger.d(TAG, "upload_bg_sample_immediately", mapOf("sampleUuid" to session.uuid))
        uploadSample(session.uuid)

        // Success is inferred, not returned: uploadSample deletes the row after a good upload, so
        // a uuid missing from the table is logged as success. A row deleted for a bad file size is
        // also missing and logs the same way.
        with(localDataSource.getRawBgSamples()) {
            val wasSuccessful =
                mapOf("sampleUuid" to session.uuid, "success" to !map { it.uuid }.contains(session.uuid))
            logger.d(TAG, "upload_bg_sample_immediately_result", wasSuccessful)
        }
    }

    override suspend fun getSamplesFlow(): Flow<List<BgSample>> {
        return localDataSource.getRawBgSamplesFlow()
    }

    override suspend fun getSamples(): List<BgSample> {
        return localDataSource.getRawBgSamples()
    }

    /**
     * Checks run in this order: path present, file loadable, size not too big, size not too small,
     * upload. Only the size rejections and a successful upload delete the row.
     */
    override suspend fun uploadSample(uuid: String) {
        logger.d(TAG, "upload_bg_sample", mapOf("sampleUuid" to uuid))
        val sample = localDataSource.getSample(uuid)

        val dataFile: File
        // Returns without deleting, so the sample stays pending and syncCollectedData will try it
        // again.
        if (fileProvider.isNullOrBlank(sample.dataPath)) {
            val e = FileNotFoundException("dataPath is null or blank")
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                e,
                mapOf("sampleUuid" to uuid, "reason" to "null_blank_path")
            )
            return
        } else {
            try {
                // The non-null assertion depends on the blank check just above.
                dataFile = loadFile(sample.dataPath!!)
            } catch (e: FileNotFoundException) {
                logger.e(
                    TAG,
                    "upload_bg_sample_aborted",
                    e,
                    mapOf("sampleUuid" to uuid, "reason" to "file_not_found"),
                )
                return
            }
        }

        if (fileProvider.isFileTooBig(dataFile)) {
            val exception = Exception("unreasonable file size")
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                exception,
                mapOf("sampleUuid" to uuid, "reason" to "file_too_big"),
            )
            // A size rejection deletes the sample row, so it is never retried, unlike a missing
            // path or a failed upload.
            localDataSource.deleteSample(uuid)
            return
        }

        if (fileProvider.isFileTooSmall(dataFile)) {
            val exception = Exception("unreasonable file size")
            logger.e(
                TAG,
                "upload_bg_sample_aborted",
                exception,
                mapOf("sampleUuid" to uuid, "reason" to "file_too_small"),
            )
            localDataSource.deleteSample(uuid)
            return
        }

        // The result is compared only against UploadResult.Success, and its toString is what gets
        // logged as the error.
        val result = remoteDataSource.uploadBgSample(uuid, sample, dataFile)

        analytics.trackEvent(
            "bg_upload_result",
            mapOf(
                "sample_uuid" to uuid,
                "success" to (result == UploadResult.Success),
                "error" to result.toString(),
            ),
            isInstant = false,
        )

        if (result != UploadResult.Success) {
            logger.w(
                TAG,
                "bg_upload_failed",
                mapOf("sampleUuid" to uuid, "error" to result.toString()),
            )
            // Returning before deleteSample keeps the sample for the next sync.
            return
        }

        logger.i(
            TAG,
            "bg_upload_success",
            mapOf(
                "sampleUuid" to uuid,
                "trigger" to (Trigger.fromInt(sample.trigger) ?: "N/A")
            )
        )
        // lastBgUploadSync moves forward only on a successful upload.
        preferenceManager.lastBgUploadSync = System.currentTimeMillis()

        // Deletion is the last step, so any earlier return leaves the sample in place.
        localDataSource.deleteSample(uuid)
    }

    override suspend fun syncCollectedData() {
        logger.d(TAG, "sync_collected_data")
        val samples: List<BgSample> = localDataSource.getRawBgSamples()

        // Samples that already carry an uploadTime are deleted without uploading. Only those with
        // a null uploadTime are sent, one after another.
        samples
            .filter { it.uploadTime != null }
            .forEach { localDataSource.deleteSample(it.uuid) }

        samples
            .filter { it.uploadTime == null }
            .also {
                logger.i(
                    TAG,
                    "sync_collected_data_pending_samples",
                    mapOf("pending_samples_count" to it.size)
                )
            }
            .forEach { uploadSample(it.uuid) }
    }

    /**
     * Pages through the remote list until no cursor comes back. A failed page stops the loop and
     * leaves the stored start date unchanged, so the next call starts again from the same date.
     */
    override suspend fun getAnalyzedResults() {
        var nextCursor: String? = null
        var isInitialRun = true
        var success = true
        val syncStartDate = System.currentTimeMillis()
        do {
            // Start date of the analyzed results to be retrieved
            val lastUpdatedDate = preferenceManager
                .lastBgResultSync
                .toDateString(TimeZone.getTimeZone("UTC"))
            logger.d(
                TAG,
                "pull_analyzed_results",
                mapOf("last_update" to lastUpdatedDate)
            )
            // Each page asks for up to 1000 records. Later pages pass only the cursor, with a null
            // date.
            when (val analysedSamples =
                remoteDataSource.getBackgroundWalks(
                    limit = 1000,
                    cursor = nextCursor,
                    lastUpdateDate = if (isInitialRun) lastUpdatedDate else null,
                    shouldDeduplicateRecords = true,
                )
            ) {
                is ApiResponse.Failure -> {
                    logger.w(
                        TAG, "pull_analyzed_results_failed",
                        mapOf(
                            "error_message" to (analysedSamples.error.message ?: ""),
                            "error_type" to analysedSamples.error::class.java.simpleName,
                            "api_endpoint" to "sdk/v1/data/background/list/",
                            "last_update_timestamp" to lastUpdatedDate,
                            "pagination_cursor" to nextCursor.toString(),
                            "is_initial_run" to isInitialRun,
                            "sync_operation" to "analyzed_results_sync"
                        )
                    )
                    success = false
                    // The break skips the write to lastBgResultSync. Records already inserted from
                    // earlier pages stay in local storage.
                    break
                }

                is ApiResponse.Success -> {
                    logger.i(
                        TAG,
                        "pull_analyzed_results_success",
                        mapOf("records_count" to analysedSamples.value.results.size)
                    )
                    val records = analysedSamples.value.results
                    records
                        .forEach { record ->
                            try {
                                /**
                                 * A failure to insert one record is logged and skipped. It does
                                 * not clear success, so the sync date still advances past that
                                 * record.
                                 */
                                localDataSource
                                    .insertBackgroundRecord(record.toDomainModel())
                            } catch (e: Exception) {
                                logger.e(
                                    TAG, "error_inserting_background_record", e,
                                    mapOf(
                                        "error_message" to (e.message ?: "unknown"),
                                        "error_type" to e::class.java.simpleName,
                                        "record_timestamp" to record.timestamp,
                                        "sync_operation" to "analyzed_results_sync",
                                        "pagination_cursor" to nextCursor.toString(),
                                        "is_initial_run" to isInitialRun,
                                        "records_in_batch" to records.size
                                    )
                                )
                            }
                        }
                    // A null nextCursor ends the do-while after this page.
                    nextCursor = analysedSamples.value.nextCursor
                    isInitialRun = false
                }
            }
        } while (nextCursor != null)

        if (success) {
            // The finish time is taken before the first page, not after the last. It becomes the
            // start date of the next pull.
            val finishDate = syncStartDate
            logger.i(
                TAG,
                "pull_analyzed_results_finish",
                mapOf("finish_timestamp" to finishDate.toDateString(dateFormatPattern = "yyyy-MM-dd"))
            )
            preferenceManager.lastBgResultSync = finishDate
        }
    }

    override suspend fun aggregatedBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTAggregatedBackgroundRecord> {
        val records = localDataSource.getBackgroundRecords(request)
        // With no request, or no window in it, records are grouped by hour.
        val slicer = request?.window ?: TimeRangeSlicer.HOUR
        return records.aggregateSamplesByTimePeriod(slicer)
    }

    override suspend fun backgroundRecords(): List<OSTBackgroundRecord> {
        // Passes a null request, the same value aggregatedBackgroundRecords forwards to the data
        // source when it is called without a request.
        return localDataSource.getBackgroundRecords(null)
    }

    override suspend fun clear() {
        // Only the local background data is cleared. The preference timestamps are left as they
        // are.
        localDataSource.clearLocalBackgroundData()
    }
}
