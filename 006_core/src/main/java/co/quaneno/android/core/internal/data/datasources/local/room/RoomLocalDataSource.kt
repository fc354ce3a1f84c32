/*
 * Stores and reads walks, raw background samples and analyzed background intervals through three
 * DAOs, converting each entity to its domain model on the way out and to its database model on the
 * way in. Reads that return a Flow convert each emitted list, while list and single-row reads
 * convert at once. Upload and analysis results are written back to existing rows by uuid, and the
 * two upload updates log whether any row changed. Walk insertion goes through the recording
 * session rather than a DAO. Most calls switch to Dispatchers.IO, but the clear methods and the
 * mock-file getter run in the caller's context.
 */
package co.quaneno.android.core.internal.data.datasources.local.room

import android.content.Context

import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.LogHandler
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.data.domain.asDatabaseModel
import co.quaneno.android.core.internal.data.domain.asDomainModel
import co.quaneno.android.core.internal.recorder.RecordingSession
import co.quaneno.android.core.internal.utils.TestingUtils

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent

/**
 * Implementation of [LocalDataSource] that uses Room for Android DB storage.
 */
internal class RoomLocalDataSource internal constructor(
    internal val walkDao: WalkDao,
    private val bgSampleDao: BgSampleDao,
    internal val analyzedBgSampleDao: AnalyzedBgSampleDao,
    internal val logger: LogHandler,
) : LocalDataSource, KoinComponent {

    /**
     * Falls back to the literal class name if simpleName yields null, so log lines always carry a
     * tag.
     */
    internal val TAG: String =
        RoomLocalDataSource::class.simpleName ?: "RoomLocalDataSource"

    /** Walk data **/
    override suspend fun getWalks(): Flow<List<Walk>> = withContext(Dispatchers.IO) {
        // Only building the Flow happens inside withContext. Each list the Flow emits later is
        // converted by map in the collector's context.
        walkDao.getWalks()
            .map { walkEntities -> walkEntities.map { it.asDomainModel() } }
    }

    /**
     * The DAO returns a plain list here, so the conversion runs once, before the IO block returns.
     */
    override suspend fun getPendingUploads(): List<Walk> = withContext(Dispatchers.IO) {
        walkDao.getPendingUploads()
            .map { it.asDomainModel() }
    }

    override suspend fun getPendingAnalysis(): List<Walk> = withContext(Dispatchers.IO) {
        walkDao.getPendingAnalysis()
            .map { it.asDomainModel() }
    }

    /**
     * This call is neither suspending nor moved to IO. It hands back whatever file TestingUtils
     * provides for the context.
     */
    override fun getMockPerceptionData(context: Context): File =
        TestingUtils.mockPerceptionFile(context)

    /** Background data **/
    override suspend fun getSample(uuid: String): BgSample = withContext(Dispatchers.IO) {
        // The result is converted directly, with no null check, so the DAO must return a row for
        // the uuid.
        bgSampleDao.getSample(uuid).asDomainModel()
    }

    override suspend fun getPendingUploadSamples(): List<BgSample> = withContext(Dispatchers.IO) {
        bgSampleDao.getPendingUploadSamples()
            .map { it.asDomainModel() }
    }

    override suspend fun getRawBgSamples(): Flow<List<BgSample>> = withContext(Dispatchers.IO) {
        bgSampleDao.getSamples()
            .map { samples ->
                samples.map { it.asDomainModel() }
            }
    }

    /**
     * A null queryParams is passed to the DAO unchanged. How null filters rows is up to the DAO.
     */
    override suspend fun getBackgroundIntervals(
        queryParams: BgDataQueryParams?,
    ): Flow<List<BackgroundInterval>> =
        withContext(Dispatchers.IO) {
            analyzedBgSampleDao.getSamples(queryParams)
                .map { intervals -> intervals.map { it.asDomainModel() } }
        }


    /**
     * Writing goes through the session's own writeWalk rather than walkDao, but it still runs on
     * the IO dispatcher.
     */
    override suspend fun insertWalk(recordingSession: RecordingSession) {
        withContext(Dispatchers.IO) {
            recordingSession.writeWalk()
        }
    }

    override suspend fun insertBgSample(sample: BgSample) {
        withContext(Dispatchers.IO) {
            bgSampleDao.insertSample(sample.asDatabaseModel())
        }
    }

    override suspend fun insertBackgroundInterval(sample: BackgroundInterval) {
        withContext(Dispatchers.IO) {
            analyzedBgSampleDao.insertSample(sample.asDatabaseModel())
        }
    }

    override suspend fun getWalk(uuid: String): Walk? = withContext(Dispatchers.IO) {
        walkDao.getWalk(uuid)?.asDomainModel()
    }

    override suspend fun updateLocalWalk(uuid: String, uploadTime: Date) {
        withContext(Dispatchers.IO) {
            val rowsUpdated = walkDao.updateUpload(uuid, uploadTime)
            // Only a count above zero gives success=true, so a uuid that matches no row is
            // logged as a failure.
            val success = rowsUpdated > 0
            logger.i(
                TAG,
                "updateLocalWalk - uuid=$uuid, success=$success, uploadTime=$uploadTime"
            )
        }
    }

    /**
     * Follows the same rows-above-zero rule as updateLocalWalk, but logs under the label
     * updateLocalSample.
     */
    override suspend fun updateLocalBgSample(uuid: String, uploadTime: Date) {
        withContext(Dispatchers.IO) {
            val rowsUpdated = bgSampleDao.updateUpload(uuid, uploadTime)
            val success = rowsUpdated > 0
            logger.i(
                TAG,
                "updateLocalSample - uuid=$uuid, success=$success, uploadTime=$uploadTime"
            )
        }
    }

    /**
     * The update object is built before switching to IO. Its row key comes from dto.uuid, and
     * serverEndTime is the time of this call. Each numeric metric is converted to Float with
     * toFloat, and strideRegularity is filled from dto.consistency.
     */
    override suspend fun updateLocalWalkAnalysis(uuid: String, dto: WalkDataDto) {
        val dbWalkDataUpdate = DatabaseWalkAnalysisUpdate(
            uuid = dto.uuid,
            serverEndTime = Date(),
            steps = dto.steps,
            walkScore = dto.walkScore.toFloat(),
            strideLength = dto.strideLength.toFloat(),
            velocity = dto.velocity.toFloat(),
            strideRegularity = dto.consistency.toFloat(),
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
        // All analysis columns are written in this single DAO call.
        withContext(Dispatchers.IO) { walkDao.updateAnalysis(dbWalkDataUpdate) }
    }

    /**
     * The two clears are separate calls, so an exception from the first stops the second from
     * running.
     */
    override suspend fun clearLocalBackgroundData() {
        bgSampleDao.clearAll()
        analyzedBgSampleDao.clearAll()
    }

    override suspend fun clearLocalWalks() {
        walkDao.clearAll()
    }
}
