/*
 * Suspend contract for background samples: it stores a recording session, uploads one sample by
 * uuid, syncs collected data and analyzed results, and exposes samples and intervals as flows.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.AggregatedBackgroundActivity
import co.quaneno.android.core.external.models.BgDataQueryParams
import co.quaneno.android.core.internal.data.domain.BackgroundInterval
import co.quaneno.android.core.internal.data.domain.BgSample
import co.quaneno.android.core.internal.recorder.RecordingSession
import kotlinx.coroutines.flow.Flow

internal interface BgRepository {
    suspend fun storeSample(recordingSession: RecordingSession)
    suspend fun getSamplesFlow(): Flow<List<BgSample>>
    suspend fun uploadSample(uuid: String)
    suspend fun syncCollectedData()
    suspend fun syncAnalyzedResults()
    suspend fun backgroundIntervalsFlow(): Flow<List<BackgroundInterval>>
    /**
     * Unlike backgroundIntervalsFlow, this one is shaped by the caller's query parameters.
     */
    suspend fun aggregatedBackgroundIntervalsFlow(queryParams: BgDataQueryParams): Flow<List<AggregatedBackgroundActivity>>
    suspend fun clear()
}
