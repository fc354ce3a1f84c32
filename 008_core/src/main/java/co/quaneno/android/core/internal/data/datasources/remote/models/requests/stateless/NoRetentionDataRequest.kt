/*
 * Serializable request body that bundles measurement lists, daily background measurements and
 * patient data into one JSON object under the keys measurements, daily_bg and patient_data.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests.stateless

import co.quaneno.android.core.internal.data.datasources.remote.models.PatientData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields are encoded in declaration order, and since no defaults are declared, every field is
 * always written; empty lists become empty JSON arrays rather than being omitted.
 */
@Serializable
data class NoRetentionDataRequest(
    @SerialName(value = "measurements")
    val measurements: List<SDKMeasurement>,
    @SerialName(value = "daily_bg")
    val dailyBackgroundMeasurements: List<SdkDailyBackgroundMeasurement>,
    @SerialName("patient_data")
    val patientData: PatientData
)
