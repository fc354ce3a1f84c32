/*
 * Declares persistence and sync for background recordings: store a session sample, upload one
 * sample by patient and uuid with a Boolean result, sync collected data, fetch or read daily
 * background records, and clear.
 */
package co.quaneno.android.core.monitoring.background

import co.quaneno.android.core.monitoring.OSTDailyBackgroundMeasurement

interface BgRepository {
  suspend fun storeSample(recordingSession: BgRecordingSession)

  suspend fun uploadSample(
    patientId: String,
    uuid: String,
  ): Boolean

  suspend fun syncCollectedData(patientId: String)

  /**
   * Fetches the daily background records for the given patient.
   */
  suspend fun fetchDailyBackgroundRecords(patientId: String)

  suspend fun readDailyBackgroundRecords(): List<OSTDailyBackgroundMeasurement>

  suspend fun clear()
}
