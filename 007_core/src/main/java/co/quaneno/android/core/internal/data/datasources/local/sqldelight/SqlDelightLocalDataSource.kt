package co.quaneno.android.core.internal.data.datasources.local.sqldelight

import android.content.Context
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.data.datasources.local.LocalDataSource
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.recorder.RecordingSession
import java.io.File
import java.util.Date
import kotlinx.coroutines.flow.Flow

class SqlDelightLocalDataSource(val someDao: Any) : LocalDataSource {
    override suspend fun insertWalk(recordingSession: RecordingSession) {
        TODO("Not yet implemented")
    }

    override suspend fun insertBgSample(sample: BgSample) {
        TODO("Not yet implemented")
    }

    override suspend fun insertBackgroundInterval(sample: BackgroundInterval) {
        TODO("Not yet implemented")
    }

    override suspend fun getWalk(uuid: String): Walk? {
        TODO("Not yet implemented")
    }

    /**
     * Takes the same uuid and upload Date as WalkDao.updateUpload but returns Unit, so no
     * updated-row count reaches callers.
     */
    override suspend fun updateLocalWalk(uuid: String, uploadTime: Date) {
        TODO("Not yet implemented")
    }

    override suspend fun updateLocalBgSample(uuid: String, uploadTime: Date) {
        TODO("Not yet implemented")
    }

    /**
     * Pairs a walk uuid with a remote WalkDataDto, the same type that
     * RemoteDataSource.getWalkSummery wraps in its Result.
     */
    override suspend fun updateLocalWalkAnalysis(uuid: String, dto: WalkDataDto) {
        TODO("Not yet implemented")
    }

    /**
     * Returns a Flow, as WalkDao.getWalks does, while the pending-work getters below return
     * one-shot lists as the DAO's do.
     */
    override suspend fun getWalks(): Flow<List<Walk>> {
        TODO("Not yet implemented")
    }

    override suspend fun getPendingUploads(): List<Walk> {
        TODO("Not yet implemented")
    }

    override suspend fun getPendingAnalysis(): List<Walk> {
        TODO("Not yet implemented")
    }

    /**
     * The only override that does not suspend; it needs an Android Context and yields a File
     * rather than records.
     */
    override fun getMockPerceptionData(context: Context): File {
        TODO("Not yet implemented")
    }

    override suspend fun getSample(uuid: String): BgSample? {
        TODO("Not yet implemented")
    }

    override suspend fun getPendingUploadSamples(): List<BgSample> {
        TODO("Not yet implemented")
    }

    override suspend fun getRawBgSamples(): Flow<List<BgSample>> {
        TODO("Not yet implemented")
    }

    override suspend fun getBackgroundIntervals(queryParams: BgDataQueryParams?): Flow<List<BackgroundInterval>> {
        TODO("Not yet implemented")
    }

}
