/*
 * Adapts three Room DAOs (walks, raw background samples and analyzed background intervals) to the
 * LocalDataSource interface, converting database rows to domain models and back through the as*
 * extension functions. Every DAO call except the mock-file lookup runs inside
 * withContext(Dispatchers.IO), so callers may invoke these methods from any dispatcher. For
 * methods returning a Flow, only building the Flow happens on IO, and the per-emission mapping
 * runs in whatever context the caller collects it. The insertWalk and upload-time update methods
 * log the DAO's numeric result, treating anything above -1 as success.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import android.content.Context
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.Order
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.asAnalyzedBgSampleDomainModel
import co.quaneno.android.core.internal.data.domain.asBgSampleDomainModel
import co.quaneno.android.core.internal.data.domain.asDatabaseModel
import co.quaneno.android.core.internal.data.domain.asDomainModel
import co.quaneno.android.core.internal.data.domain.asWalkDomainModel
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.recorder.asDatabaseModel
import co.quaneno.android.core.internal.utils.TestingUtils
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * walkDao, analyzedBgSampleDao and logger are internal rather than private, so other code in the
 * same module can reach them directly.
 */
class RoomLocalDataSource(
    internal val walkDao: WalkDao,
    private val bgSampleDao: BgSampleDao,
    internal val analyzedBgSampleDao: AnalyzedBgSampleDao,
    internal val logger: LogHandler
): LocalDataSource, KoinComponent {
    /**
     * simpleName is nullable, so the literal keeps the log tag non-null.
     */
    internal val TAG = RoomLocalDataSource::class.simpleName ?: "RoomLocalDataSource"

    override suspend fun getWalks(): Flow<List<Walk>> = withContext(Dispatchers.IO) {
        // This map is Flow.map, so each list the DAO emits is converted lazily as it is collected,
        // not once here.
        walkDao.getWalks().map { it.asBgSampleDomainModel() }
    }

    override suspend fun getPendingUploads(): List<Walk> = withContext(Dispatchers.IO) {
        // Here map is List.map, so the whole list is converted eagerly on the IO dispatcher before
        // returning.
        walkDao.getPendingUploads().map { it.asDomainModel() }
    }

    override suspend fun getPendingAnalysis(): List<Walk> = withContext(Dispatchers.IO) {
        walkDao.getPendingAnalysis().map { it.asDomainModel() }
    }

    /**
     * Not suspending and not moved to IO, so the file lookup runs on the caller's thread.
     */
    override fun getMockPerceptionData(context: Context): File = TestingUtils.mockPerceptionFile(
        context
    )

    override suspend fun getSample(
        uuid: String
    ): BgSample = withContext(Dispatchers.IO) {
        bgSampleDao.getSample(uuid = uuid).asDomainModel()
    }

    override suspend fun getPendingUploadSamples(): List<BgSample> = withContext(Dispatchers.IO) {
        bgSampleDao.getPendingUploadSamples().map { it.asDomainModel() }
    }

    override suspend fun getRawBgSamples(): Flow<List<BgSample>> = withContext(Dispatchers.IO){
        bgSampleDao.getSamples().map { it.asWalkDomainModel() }
    }

    /**
     * A null queryParams returns the unfiltered stream. Otherwise one of four DAO queries is
     * chosen by whether a limit is set and by the order. Any order other than ASCENDING, including
     * null, selects a descending query. Example: limit = 10 with order null calls
     * getFilteredSamplesWithLimitDesc(start, end, 10).
     */
    override suspend fun getBackgroundIntervals(
        queryParams: BgDataQueryParams?
    ): Flow<List<BackgroundInterval>> = withContext(Dispatchers.IO) {
        // If queryParams is null, return all samples
        if (queryParams == null) {
            analyzedBgSampleDao.getSamples().map { it.asAnalyzedBgSampleDomainModel() }
        } else {
            // Apply filters based on queryParams
            val startTimestamp = queryParams.timeRange?.first
            // When timeRange is null, both bounds are null and are passed to the DAO as they are.
            val endTimestamp = queryParams.timeRange?.second
            val limit = queryParams.limit
            val order = queryParams.order

            val query = when {
                limit != null -> {
                    // If limit is provided, return filtered samples with a limit
                    when (order) {
                        Order.ASCENDING -> analyzedBgSampleDao.getFilteredSamplesWithLimitAsc(startTimestamp, endTimestamp, limit)
                        else -> analyzedBgSampleDao.getFilteredSamplesWithLimitDesc(startTimestamp, endTimestamp, limit)
                    }
                }
                else -> {
                    // If no limit, use query without limit
                    when (order) {
                        Order.ASCENDING -> analyzedBgSampleDao.getFilteredSamplesNoLimitAsc(startTimestamp, endTimestamp)
                        else -> analyzedBgSampleDao.getFilteredSamplesNoLimitDesc(startTimestamp, endTimestamp)
                    }
                }
            }

            // query is a Flow, so conversion happens per emission, just as in the unfiltered
            // branch.
            query.map { it.asAnalyzedBgSampleDomainModel() }
        }
    }


    override suspend fun insertWalk(recordingSession: RecordingSession) {
        withContext(Dispatchers.IO) {
            val walk = recordingSession.asDatabaseModel()
            // The DAO result is used only for logging and is not returned, so callers cannot tell
            // whether the insert took effect.
            walkDao.insertWalk(walk).let { success ->
                logger.d(TAG, "insertWalk - uuid=${recordingSession.uuid}, " +
                        "success=${success > -1}, path = ${walk.dataPath}")
            }
        }
    }

    override suspend fun insertBgSample(sample: BgSample) {
        withContext(Dispatchers.IO) {
            // Unlike insertWalk, the DAO result is discarded and nothing is logged.
            bgSampleDao.insertSample(sample.asDatabaseModel())
        }
    }

    override suspend fun insertBackgroundInterval(sample: BackgroundInterval) {
        withContext(Dispatchers.IO) {
            analyzedBgSampleDao.insertSample(sample.asDatabaseModel())
        }
    }

    override suspend fun getWalk(uuid: String): Walk? = withContext(Dispatchers.IO) {
        // A missing row yields null through the safe call rather than an exception.
        walkDao.getWalk(uuid = uuid)?.asDomainModel()
    }

    override suspend fun updateLocalWalk(uuid: String, uploadTime: Date) {
        withContext(Dispatchers.IO) {
            // Any result greater than -1, including zero, is logged as success.
            walkDao.updateUpload(uuid = uuid, uploadTime = uploadTime).let {
                val success = (it > -1)
                logger.i(TAG, "updateLocalWalk - uuid=$uuid, " +
                        "success=$success, uploadTime=$uploadTime")
            }
        }
    }

    override suspend fun updateLocalBgSample(uuid: String, uploadTime: Date) {
        withContext(Dispatchers.IO) {
            bgSampleDao.updateUpload(uuid = uuid, uploadTime = uploadTime).let {
                val success = (it > -1)
                logger.i(TAG, "updateLocalSample - uuid=$uuid, success=$success, uploadTime=$uploadTime")
            }
        }
    }

    override suspend fun updateLocalWalkAnalysis(uuid: String, dto: WalkDataDto) {
        // The update object is built on the caller's thread before switching to IO.
        // analysisTimestamp records the moment this method runs, not a time taken from the dto.
        // steps passes through unchanged, while every other metric goes through toFloat.
        val update = DatabaseWalkAnalysisUpdate(
            uuid = dto.uuid,
            analysisTimestamp = Date(),
            steps = dto.steps,
            walkScore = dto.walkScore.toFloat(),
            strideLength = dto.strideLength.toFloat(),
            velocity = dto.velocity.toFloat(),
            consistency = dto.consistency.toFloat(),
            distance = dto.distance.toFloat(),
            cadence = dto.cadence.toFloat(),
            cadenceVariability = dto.cadenceVariability.toFloat(),
            stepLengthLeft = dto.stepLengthLeft.toFloat(),
            stepLengthRight = dto.stepLengthRight.toFloat(),
            stepLengthAsymmetry = dto.stepLengthAsymmetry.toFloat(),
            baseWidth = dto.baseWidth.toFloat(),
            doubleSupport = dto.doubleSupport.toFloat(),
            singleSupportRight = dto.singleSupportRight.toFloat(),
            singleSupportLeft = dto.singleSupportLeft.toFloat(),
            stanceRight = dto.stanceRight.toFloat(),
            stanceLeft = dto.stanceLeft.toFloat(),
            velocityVariability = dto.velocityVariability.toFloat(),
        )

        // Only the DAO write runs on IO, and unlike the other update methods its outcome is not
        // logged.
        return withContext(Dispatchers.IO) {
            walkDao.updateAnalysis(obj = update)
        }
    }
}
