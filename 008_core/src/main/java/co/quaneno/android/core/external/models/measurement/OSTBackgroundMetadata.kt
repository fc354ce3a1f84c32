/*
 * Holds measurement metadata for kotlinx.serialization, adding device and analysis version to the
 * locale, seconds, steps and last-modified fields it shares with MeasurementMetadata.
 */
package co.quaneno.android.core.external.models.measurement

import co.quaneno.android.core.internal.data.domain.MeasurementMetadata
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key missing from the input decodes as null; two fields map to
 * snake_case keys.
 */
@Serializable
data class OSTBackgroundMetadata(
    override val locale: String? = null,
    override val seconds: Int? = null,
    override val steps: Int? = null,
    val device: String? = null,
    @SerialName("analysis_version")
    val analysisVersion: String? = null,
    @SerialName("last_modified")
    override val lastModified: String? = null
): MeasurementMetadata
