/*
 * Stores background recording sessions as local samples, uploads their data files, pulls analyzed
 * intervals from the server into local storage, and exposes the local data as flows. storeSample
 * writes a sample. syncCollectedData asks the local source for pending samples and passes each one
 * to uploadSample. syncAnalyzedResults saves server intervals locally, where
 * aggregatedBackgroundIntervalsFlow and backgroundIntervalsFlow read them. Preference timestamps
 * record when each step last completed.
 */
package co.quaneno.android.core.internal.data.repository

import android.content.Context

import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.services.AnalyticsHandler
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.aggregation.aggregateSamplesByTimePeriod
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.RemoteDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.UploadResult
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.toAggregatedBackgroundActivity
import co.quaneno.android.core.internal.data.domain.toDomainModel
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.utils.PreferenceManager
import co.quaneno.android.core.internal.utils.TestingUtils

import java.io.File
import java.io.FileNotFoundException
import java.util.Calendar

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent

internal class BgRepositoryImpl(
    private val context: Context,
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val preferenceManager: PreferenceManager,
    private val logger: LogHandler,
    private val analytics: AnalyticsHandler
) : BgRepository, KoinComponent {

    /**
     * When the mockIMU preference is set, the stored path is ignored and a test file from
     * TestingUtils is returned. Otherwise the path is only wrapped in a File, which does not check
     * that it exists, so uploadSample checks exists() separately.
     */
    private fun loadFile(dataPath: String): File {
        return if (preferenceManager.mockIMU) {
            logger.d(TAG, "replace perception file with test duplicate")
            TestingUtils.mockPerceptionFile(context)
        } else {
            File(dataPath)
        }
    }

    /**
     * The session's millisecond timestamp is turned into a Date through Calendar, and a missing
     * seconds or trigger value becomes 0. lastBgSampleCollected is written after the insert, so it
     * is not updated if the insert throws.
     */
    override suspend fun storeSample(recordingSession: RecordingSession) {
        localDataSource.insertBgSample(
            BgSample(
                recordingSession.uuid,
                recordingSession.activityName,
                recordingSession.activityType,
                Calendar.getInstance()
                    .also { it.timeInMillis = recordingSession.timestamp }
                    .time,
                recordingSession.seconds ?: 0,
                recordingSession.pedometer,
                0f,
                recordingSession.trigger ?: 0,
                recordingSession.dataPath,
                null
            )
        )
        preferenceManager.lastBgSampleCollected = System.currentTimeMillis()
        logger.i(TAG, "bg sample stored", mapOf("uuid" to recordingSession.uuid))
    }

    override suspend fun getSamplesFlow(): Flow<List<BgSample>> = localDataSource.getRawBgSamples()

    /**
     * Each abort below logs and returns without throwing, so the caller's loop in
     * syncCollectedData carries on to the next sample.
     */
    override suspend fun uploadSample(uuid: String) {
        logger.d(TAG, "uploading bg sample", mapOf("uuid" to uuid))

        val bgSample = localDataSource.getSample(uuid)

        // A null or blank path aborts before any file access. A FileNotFoundException from
        // loadFile is caught and logged with the path.
        val file = when {
            bgSample.dataPath.isNullOrBlank() -> {
                val message = "upload abort - dataPath is null or blank"
                logger.e(
                    TAG,
                    message,
                    FileNotFoundException(message),
                    mapOf("uuid" to uuid)
                )
                return
            }

            else -> try {
                loadFile(bgSample.dataPath)
            } catch (e: FileNotFoundException) {
                logger.e(
                    TAG,
                    "upload abort - FileNotFoundException",
                    e,
                    mapOf("uuid" to uuid, "dataPath" to bgSample.dataPath)
                )
                return
            }
        }

        when {
            !file.exists() -> {
                val message = "upload abort - file not exists"
                logger.e(TAG, message, FileNotFoundException(message), mapOf("uuid" to uuid))
                return
            }

            // 10 MiB upper bound for an upload
            file.length() > 10_485_760L -> {
                val message = "upload abort - unreasonable file size"
                logger.e(TAG, message, Exception(message), mapOf("uuid" to uuid))
                return
            }
        }

        val res = remoteDataSource.uploadBgSample(uuid, bgSample, file)

        // This event is sent for every attempt that reaches the remote call, whether it succeeds
        // or fails. "error" holds res.toString() even on success.
        analytics.trackEvent(
            "bg_upload_result",
            mapOf(
                "sample_uuid" to uuid,
                "success" to (res == UploadResult.Success),
                "error" to res.toString()
            )
        )

        // On failure, the local record and lastBgUploadSync are left unchanged.
        if (res != UploadResult.Success) {
            logger.w(TAG, "upload failed", mapOf("uuid" to uuid, "error" to res.toString()))
            return
        }

        logger.i(TAG, "upload success", mapOf("uuid" to uuid))

        // The local sample is updated with the current time only after a successful upload, and
        // before the sync preference is written.
        localDataSource.updateLocalBgSample(uuid, Calendar.getInstance().time)
        preferenceManager.lastBgUploadSync = System.currentTimeMillis()
    }

    /**
     * Samples are uploaded one after another in the order the local source returns them. Aborts
     * handled inside uploadSample do not stop the loop.
     */
    override suspend fun syncCollectedData() {
        logger.d(TAG, "sync collected data")
        localDataSource.getPendingUploadSamples().let { pendingUploads ->
            logger.i(TAG, "sync collected data - pending samples: ${pendingUploads.size}")
            pendingUploads.forEach { bgSample ->
                uploadSample(bgSample.uuid)
            }
        }
    }

    override suspend fun syncAnalyzedResults() {
        logger.d(TAG, "pull analyzed results")

        // Only one request is made, and every interval in that response's results is stored.
        // ApiResponse variants other than Success and Failure are ignored silently.
        val remoteData = remoteDataSource.getWalks(100, false, 0, true)
        when (remoteData) {
            is ApiResponse.Success -> {
                val remoteBackgroundIntervals = remoteData.value.results
                logger.i(
                    tag = TAG,
                    message = "pull analyzed results success - intervals: ${remoteBackgroundIntervals.size}"
                )
                // The sync time is recorded before the inserts, so it is set even if an insert
                // later throws.
                preferenceManager.lastBgResultSync = System.currentTimeMillis()

                remoteBackgroundIntervals.forEach { item ->
                    localDataSource.insertBackgroundInterval(item.toDomainModel())
                }
            }

            is ApiResponse.Failure -> {
                logger.e(
                    tag = TAG,
                    message = "pull analyzed results failed",
                    error = remoteData.error
                )
            }

            else -> {}
        }
    }

    override suspend fun aggregatedBackgroundIntervalsFlow(
        queryParams: BgDataQueryParams
    ): Flow<List<AggregatedBackgroundActivity>> {
        // The local interval flow is grouped by queryParams.window. Each emitted list is then
        // mapped to the external AggregatedBackgroundActivity model.
        return localDataSource.getBackgroundIntervals(queryParams)
            .let { intervals ->
                aggregateSamplesByTimePeriod(intervals, queryParams.window)
            }
            .map { aggregated -> aggregated.map { it.toAggregatedBackgroundActivity() } }
    }

    override suspend fun backgroundIntervalsFlow(): Flow<List<BackgroundInterval>> {
        // Passes null instead of query params, unlike the aggregated version, and returns the
        // domain intervals without aggregation.
        return localDataSource.getBackgroundIntervals(null)
    }

    override suspend fun clear() {
        // Only local background data is cleared; the preference timestamps set above are not
        // touched.
        localDataSource.clearLocalBackgroundData()
    }

    companion object {
        /**
         * Used as the tag for every log call in this class.
         */
        const val TAG = "BgRepositoryImpl"
    }
}
