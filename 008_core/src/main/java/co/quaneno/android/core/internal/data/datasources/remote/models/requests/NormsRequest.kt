/*
 * Serializable request of sex, age and surgery details, each optional and defaulting to null, so
 * callers can set any subset.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import co.quaneno.android.core.internal.data.datasources.remote.models.dto.SurgeryDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NormsRequest(
    @SerialName("sex")
    val sex: String? = null,
    @SerialName("age")
    val age: Int? = null,
    @SerialName("surgery")
    val surgery: SurgeryDto? = null
)
