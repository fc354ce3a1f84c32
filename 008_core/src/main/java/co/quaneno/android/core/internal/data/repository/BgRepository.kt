/*
 * Defines the contract for background samples built from recording sessions. Samples can be stored
 * locally, then read as a one-time list or as a Flow that keeps emitting, and uploaded
 * individually by uuid. Sync and fetch methods exchange collected data, analyzed results, daily
 * measurements and background records with the backend, and clear resets the repository's data.
 */
package co.quaneno.android.core.internal.data.repository

import co.quaneno.android.core.external.models.OSTBackgroundRecord
import co.quaneno.android.core.external.models.OSTDailyBackgroundMeasurement
import co.quaneno.android.core.external.models.OSTRecordingSession
import co.quaneno.android.core.external.models.aggregate.AggregatedTimedDataRequest
import co.quaneno.android.core.external.models.aggregate.OSTAggregatedBackgroundRecord
import co.quaneno.android.core.internal.data.domain.BgSample
import kotlinx.coroutines.flow.Flow

internal interface BgRepository {
    suspend fun storeSample(recordingSession: OSTRecordingSession)
    suspend fun getSamplesFlow(): Flow<List<BgSample>>
    suspend fun getSamples(): List<BgSample>
    suspend fun uploadSample(uuid: String)
    suspend fun syncCollectedData()
    suspend fun getAnalyzedResults()
    suspend fun syncDailyBackgroundMeasurements()
    suspend fun dailyBackgroundMeasurements(): List<OSTDailyBackgroundMeasurement>
    suspend fun backgroundRecords(): List<OSTBackgroundRecord>
    suspend fun aggregatedBackgroundRecords(request: AggregatedTimedDataRequest?): List<OSTAggregatedBackgroundRecord>

    suspend fun clear()
}
