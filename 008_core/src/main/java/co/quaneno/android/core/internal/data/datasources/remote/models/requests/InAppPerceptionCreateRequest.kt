/*
 * Describes the JSON body for creating an in-app perception record, encoded with
 * kotlinx.serialization. Several properties map to snake_case keys through SerialName. The
 * optional fields default to null, and tags defaults to an empty list.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import co.quaneno.android.core.OSTActivityType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Keep stops code shrinking from removing this class. Callers must supply uuid, activity type,
 * perceive time, S3 key, bucket, locale and seconds.
 */
@Serializable
@Keep
data class InAppPerceptionCreateRequest(
    val uuid: String,
    @SerialName("activity_name") val activityType: OSTActivityType,
    @SerialName("perceive_time") val perceiveTime: String,
    @SerialName("s3_key") val s3Key: String,
    @SerialName("s3_key_audio") val s3KeyAudio: String? = null,
    val bucket: String,
    val locale: String,
    val seconds: Int,
    val tags: List<String> = listOf(),
    @SerialName("retention_expires_at") val retentionExpiresAt: String? = null,
    @SerialName("custom_metadata") val customMetadata: Map<String, JsonElement>? = null,
    val note: String? = null,
    @SerialName("assistive_device") val assistiveDevice: Int? = null,
    @SerialName("level_of_assistance") val levelOfAssistance: Int? = null,
    @SerialName("geo_lat") val latitude: Double? = null,
    @SerialName("geo_lng") val longitude: Double? = null,
    val pedometer: Int? = null
)
