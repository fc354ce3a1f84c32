package co.quaneno.android.core.internal.data.datasources.remote.models

import co.quaneno.android.core.internal.data.datasources.remote.models.dto.SurgeryDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The patient profile sent with no-retention insight requests. */
@Serializable
data class PatientData(
    val sex: String? = null,
    val age: Int? = null,
    val surgeries: SurgeryDto? = null,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    val timezone: String? = null,
)
