/*
 * Defines local storage for recorded walks, background samples and background intervals. Writes
 * insert new records, and update methods stamp an upload time or an analysis result by uuid. Reads
 * come either as Flows for observing or as plain lists for one-off work queues such as pending
 * uploads and pending analysis.
 */
package co.quaneno.android.core.internal.data.datasources.local

import android.content.Context

import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.external.models.Walk
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.WalkDataDto
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.recorder.RecordingSession

import java.io.File
import java.util.Date

import kotlinx.coroutines.flow.Flow

internal interface LocalDataSource {
    suspend fun insertWalk(recordingSession: RecordingSession)

    suspend fun insertBgSample(sample: BgSample)

    suspend fun insertBackgroundInterval(sample: BackgroundInterval)

    /**
     * The result is nullable, so callers must handle an absent walk.
     */
    suspend fun getWalk(uuid: String): Walk?

    suspend fun updateLocalWalk(uuid: String, uploadTime: Date)

    suspend fun updateLocalBgSample(uuid: String, uploadTime: Date)

    suspend fun updateLocalWalkAnalysis(uuid: String, dto: WalkDataDto)

    suspend fun getWalks(): Flow<List<Walk>>

    suspend fun getPendingUploads(): List<Walk>

    suspend fun getPendingAnalysis(): List<Walk>

    suspend fun getSample(uuid: String): BgSample?

    suspend fun getPendingUploadSamples(): List<BgSample>

    suspend fun getRawBgSamples(): Flow<List<BgSample>>

    /**
     * Both the query parameters and each emitted list may be null.
     */
    suspend fun getBackgroundIntervals(queryParams: BgDataQueryParams?): Flow<List<BackgroundInterval>?>

    suspend fun clearLocalBackgroundData()

    suspend fun clearLocalWalks()

    fun getMockPerceptionData(context: Context): File
}
