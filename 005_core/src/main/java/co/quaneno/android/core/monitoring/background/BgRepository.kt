package co.quaneno.android.core.monitoring.background

import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement

/**
 * storeSample takes the whole session but uploadSample takes only its uuid, so the uuid is what
 * links a stored sample to its upload.
 */
interface BgRepository {
    suspend fun storeSample(recordingSession: BgRecordingSession)
    suspend fun uploadSample(uuid: String): Boolean
    suspend fun syncCollectedData()
    /** Fetches daily background measurements. */
    suspend fun fetchDailyBackgroundRecords()

    /** Reads and returns the daily background measurements. */
    suspend fun readDailyBackgroundRecords(): List<OSTDailyBackgroundMeasurement>

    /** Deletes the stored background measurements. */
    suspend fun clear()
}
