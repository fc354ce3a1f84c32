/*
 * Stores background recording sessions locally, uploads their data files, and pulls analysed
 * results and daily measurements from the server into local storage. A stored sample stays in
 * local storage until its upload succeeds or its file is rejected for size. In enhanced sync mode,
 * storing a sample triggers an upload right away; otherwise uploads wait for syncCollectedData.
 * The two pull methods page or filter by sync times kept in PreferenceManager, and advance those
 * times only after a successful pull. The query methods read back what the pulls stored, and clear
 * removes the local background data.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.analytics.OSTLogHandler
import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.external.models.aggregate.TimeRangeSlicer
import co.quaneno.android.core.internal.aggregation.aggregateSamplesByTimePeriod
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.asDatabaseModels
import co.quaneno.android.core.internal.data.domain.asDomainModels
import co.quaneno.android.core.internal.data.domain.toDomainModel
import co.quaneno.android.core.internal.data.syncer.OSTSyncConfigurations
import co.quaneno.android.core.internal.di.OSTCoreKoinComponent
import co.quaneno.android.core.internal.monitoring.Trigger
import co.quaneno.android.core.internal.utils.toDateString
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.files.FileHandler

import java.io.FileNotFoundException
import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

internal class BgRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: OSTLogHandler,
    private val fileProvider: FileHandler
) : BgRepository, OSTCoreKoinComponent {

    companion object {
        val TAG: String = BgRepositoryImpl::class.java.simpleName ?: "BgRepositoryImpl"
    }

    /**
     * Callers rely on this throwing FileNotFoundException for a missing file, which uploadSample
     * catches as its own abort case.
     */
    private fun loadFile(path: String) = fileProvider.loadFile(path)

    override suspend fun storeSample(recordingSession: OSTRecordingSession) {
        // The session's epoch-millisecond timestamp is turned into a Date through a Calendar,
        // because BgSample takes a Date.
        val currentTimestamp = Calendar.getInstance()
        currentTimestamp.timeInMillis = recordingSession.timestamp
        // A missing seconds or trigger value is stored as 0 rather than null.
        localDataSource.insertBgSample(
            BgSample(
                recordingSession.uuid,
                recordingSession.activityType.serializedName,
                currentTimestamp.time,
                recordingSession.seconds ?: 0,
                recordingSession.pedometer,
                0f,
                recordingSession.trigger ?: 0,
                recordingSession.dataPath,
                null
            )
        )
        // This stores the time of storing, not the session's own timestamp.
        preferenceManager.lastBgSampleCollected = System.currentTimeMillis()

        // This runs after the insert, because uploadSample reads the sample back by uuid.
        uploadImmediatelyIfIsInEnhancedMode(recordingSession)
    }

    private suspend fun BgRepositoryImpl.uploadImmediatelyIfIsInEnhancedMode(recordingSession: OSTRecordingSession) {
        // Only the Enhanced sync configuration uploads at store time; any other setting leaves the
        // sample for syncCollectedData.
        val shouldTryUploadImmediately = preferenceManager.syncConfigurations == OSTSyncConfigurations.Enhanced
        if(shouldTryUploadImmediately ) {
            logger.d(
                TAG, "upload_bg_sample_immediately",
                mapOf("perception_uuid" to recordingSession.uuid)
            )

            uploadSample(recordingSession.uuid)

            // Any failure inside uploadSample only logs and returns, so success is judged here
            // afterwards. The check is whether the uuid appears among the ids returned by
            // readMotionMeasurements(null).
            val isStoredRandomValueContainsSampleId = localDataSource
                .readMotionMeasurements(null)
                .map { it.id }.contains(recordingSession.uuid)

            logger.d(
                TAG, "upload_bg_sample_immediately_result",
                mapOf("perception_uuid" to recordingSession.uuid, "success" to isStoredRandomValueContainsSampleId,)
            )
        }
    }

    override suspend fun getSamplesFlow(): Flow<List<BgSample>> {
        return localDataSource.getRawBgSamplesFlow()
    }

    override suspend fun getSamples(): List<BgSample> {
        return localDataSource.getRawBgSamples()
    }

    override suspend fun uploadSample(uuid: String) {
        logger.d(
            TAG, "upload_bg_sample",
            mapOf("perception_uuid" to uuid)
        )
        // The sample must already be stored under this uuid; syncCollectedData and storeSample
        // both pass uuids of stored samples.
        val sample = localDataSource.getSample(uuid)
        // A blank or null path aborts the upload but keeps the sample row, so a later sync will
        // try it again.
        if (fileProvider.isNullOrBlank(sample.dataPath)) {
            logger.e(
                TAG, "upload_bg_sample_aborted", FileNotFoundException("dataPath is null or blank"),
                mapOf(
                    "perception_uuid" to uuid,
                    "reason" to "null_blank_path"
                )
            )
            return
        }
        // A missing file also keeps the sample row, unlike the size checks below.
        val dataFile = try {
            loadFile(sample.dataPath!!)
        } catch (e: FileNotFoundException) {
            logger.e(
                TAG, "upload_bg_sample_aborted", e,
                mapOf(
                    "perception_uuid" to uuid,
                    "reason" to "file_not_found"
                )
            )
            return
        }
        if (fileProvider.isFileTooBig(dataFile)) {
            logger.e(
                TAG, "upload_bg_sample_aborted", Exception("unreasonable file size"),
                mapOf(
                    "perception_uuid" to uuid,
                    "reason" to "file_too_big"
                )
            )
            // A file with an unreasonable size is treated as a permanent failure: the sample row
            // is deleted, so no later sync retries it.
            localDataSource.deleteSample(uuid)
            return
        }
        if (fileProvider.isFileTooSmall(dataFile)) {
            logger.e(
                TAG, "upload_bg_sample_aborted", Exception("unreasonable file size"),
                mapOf(
                    "perception_uuid" to uuid,
                    "reason" to "file_too_small"
                )
            )
            localDataSource.deleteSample(uuid)
            return
        }
        // UploadResult.Success is the only result counted as success; every other value falls into
        // the branch below.
        val response: UploadResult = remoteDataSource.uploadBgSample(uuid, sample, dataFile)
        if (response != UploadResult.Success) {
            logger.w(
                TAG, "bg_upload_failed",
                mapOf(
                    "perception_uuid" to uuid,
                    "error" to response.toString()
                )
            )
            // A failed upload leaves the sample row in place, so the next syncCollectedData call
            // finds it again among the pending samples.
            return
        }
        logger.i(
            TAG, "bg_upload_success",
            mapOf(
                "perception_uuid" to uuid,
                "trigger" to (Trigger.fromInt(sample.trigger) ?: "N/A")
            )
        )
        // The upload time is recorded before the sample row is removed, so a successful upload
        // always updates lastBgUploadSync.
        preferenceManager.lastBgUploadSync = System.currentTimeMillis()
        localDataSource.deleteSample(uuid)
    }

    override suspend fun syncCollectedData() {
        logger.d(TAG, "sync_collected_data")
        val allSamples = localDataSource.getRawBgSamples()
        // Samples that already have an uploadTime are only deleted here, never re-uploaded.
        val samplesWithUpload = allSamples.filter { it.uploadTime != null }
        samplesWithUpload.forEach { localDataSource.deleteSample(it.uuid) }

        val samplesToUpload = allSamples.filter { it.uploadTime == null }
        logger.i(
            TAG, "sync_collected_data_pending_samples",
            mapOf("pending_samples_count" to samplesToUpload.size)
        )
        // Uploads run one at a time in list order. Each uploadSample call handles its own abort
        // cases by returning, so one bad file does not stop the rest.
        samplesToUpload.forEach {
            uploadSample(it.uuid)
        }
    }

    override suspend fun getAnalyzedResults() {
        // The loop state is the paging cursor, whether any page failed, and whether the current
        // page is the first one.
        var nextFetchUrl: String? = null
        var success = true
        var firstRun = true
        val syncStartTime = System.currentTimeMillis()

        do {
            // lastBgResultSync does not change inside the loop, so each pass formats the same UTC
            // date.
            val lastResultSyncDateString =
                preferenceManager.lastBgResultSync.toDateString(TimeZone.getTimeZone("UTC"))

            logger.d(
                TAG, "pull_analyzed_results",
                mapOf(
                    "last_update" to lastResultSyncDateString
                )
            )

            // The last update date is only sent on the first page; later pages follow the cursor
            val analysedSamples = remoteDataSource.getBackgroundWalks(
                1000,
                nextFetchUrl,
                if (firstRun) lastResultSyncDateString else null,
                true
            )

            // Example: the first page returns nextCursor "X", so a second request follows with
            // cursor "X" and no date. When that page returns a null cursor, the loop ends with
            // success still true.
            when (analysedSamples) {
                is ApiResponse.Success -> {
                    logger.i(
                        TAG, "pull_analyzed_results_success",
                        mapOf("records_count" to analysedSamples.value.results.size)
                    )

                    // Each record is inserted on its own. A record that fails to convert or insert
                    // is logged and skipped without clearing success, so the sync time still
                    // advances past it.
                    analysedSamples.value.results.forEach { resultData ->
                        try {
                            localDataSource.insertBackgroundRecord(resultData.toDomainModel())
                        } catch (e: Exception) {
                            logger.e(
                                TAG, "error_inserting_background_record",
                                e,
                                mapOf(
                                    "error_message" to (e.message ?: "unknown"),
                                    "error_type" to e.javaClass.simpleName,
                                    "record_timestamp" to resultData.timestamp,
                                    "sync_operation" to "analyzed_results_sync",
                                    "pagination_cursor" to nextFetchUrl.toString(),
                                    "is_initial_run" to firstRun,
                                    "records_in_batch" to analysedSamples.value.results.size
                                )
                            )
                        }
                    }

                    // A null cursor from the server ends the do-while loop after this page.
                    nextFetchUrl = analysedSamples.value.nextCursor
                    firstRun = false
                }
                is ApiResponse.Failure -> {
                    logger.w(
                        TAG, "pull_analyzed_results_failed",
                        mapOf(
                            "error_message" to (analysedSamples.error.message ?: ""),
                            "error_type" to analysedSamples.error.javaClass.simpleName,
                            "api_endpoint" to "sdk/v1/data/background/list/",
                            "last_update_timestamp" to lastResultSyncDateString,
                            "pagination_cursor" to nextFetchUrl.toString(),
                            "is_initial_run" to firstRun,
                            "sync_operation" to "analyzed_results_sync"
                        )
                    )
                    success = false
                    // Breaking here skips the timestamp update below, so the next run asks again
                    // from the same last-sync date. Records from earlier pages of this run stay
                    // stored.
                    break
                }
            }
        } while (nextFetchUrl != null)

        if (success) {
            // The start time is taken before the first page, so the next run asks for results
            // updated since this one began, including those changed while paging.
            val lastUpdateTime = syncStartTime
            logger.i(
                TAG, "pull_analyzed_results_finish",
                mapOf("finish_timestamp" to lastUpdateTime.toDateString(dateFormat = "yyyy-MM-dd"))
            )
            // This is written only when every page returned Success.
            preferenceManager.lastBgResultSync = lastUpdateTime
        }
    }

    override suspend fun syncDailyBackgroundMeasurements() {
        // The stored millisecond value is formatted in UTC, so the epoch check below compares
        // against a UTC string.
        val lastDailyBackgroundSync =
            preferenceManager.lastDailyBackgroundSync.toDateString(TimeZone.getTimeZone("UTC"))

        logger.d(TAG, "Syncing daily background measurements, lastUpdate: $lastDailyBackgroundSync")

        // The epoch date means there was no sync yet, so no lower bound is sent
        val lastUpdateToUse = if (lastDailyBackgroundSync != "1970-01-01T00:00:00Z") {
            lastDailyBackgroundSync
        } else {
            null
        }

        val response = remoteDataSource.getDailyBackgroundMeasurements(lastUpdateToUse)

        when (response) {
            is ApiResponse.Success -> {
                val samples = response.value.results.asDatabaseModels()
                logger.d(TAG, "Received ${samples.size} daily background measurements")

                // An empty result stores nothing and leaves lastDailyBackgroundSync unchanged, so
                // the next call sends the same lower bound.
                if (samples.isNotEmpty()) {
                    localDataSource.insertDailyBackgroundMeasurements(samples)
                    // The sync time is the wall-clock time after the insert, not any timestamp
                    // taken from the returned measurements.
                    preferenceManager.lastDailyBackgroundSync = System.currentTimeMillis()
                    logger.d(TAG, "Successfully synced daily background measurements")
                }
            }
            is ApiResponse.Failure -> {
                // A failed request is only logged; the sync time stays as it was, so the next call
                // retries the same range.
                logger.e(TAG, "Failed to sync daily background measurements", response.error)
            }
        }
    }

    /**
     * The local read and the domain mapping both run on the IO dispatcher.
     */
    override suspend fun dailyBackgroundMeasurements(): List<OSTDailyBackgroundMeasurement> = withContext(Dispatchers.IO) {
        val storedDailyBackgroundMeasurements = localDataSource.getDailyBackgroundMeasurements()
        return@withContext storedDailyBackgroundMeasurements.asDomainModels()
    }

    override suspend fun aggregatedBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTAggregatedBackgroundRecord> {
        // The request, which may be null, is passed as-is to filter the stored records.
        val backgroundRecords = localDataSource.getBackgroundRecords(request)
        // Records are grouped by hour when there is no request or the request gives no window.
        val slicer = request?.window ?: TimeRangeSlicer.HOUR
        return backgroundRecords.aggregateSamplesByTimePeriod(slicer)
    }

    override suspend fun backgroundRecords(): List<OSTBackgroundRecord> {
        // A null request reads the stored records without a request filter.
        return localDataSource.getBackgroundRecords(null)
    }

    override suspend fun clear() {
        // This clears local background data only; sync times kept in PreferenceManager are not
        // reset here.
        localDataSource.clearLocalBackgroundData()
    }
}
