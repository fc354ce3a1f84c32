/*
 * Describes the JSON body sent to create an in-app perception record. Each property is mapped to a
 * snake_case key through @SerialName, so a Kotlin property can be renamed without changing the key
 * it is sent under.
 */
package co.quaneno.android.core.motionLab.data.remote.requests

import androidx.annotation.Keep
import co.quaneno.android.core.OSTActivityType
import co.quaneno.android.core.motionLab.OSTWalkCourseLength
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Callers must supply uuid, activityType, perceiveTime, s3Key, bucket, locale and seconds; every
 * other field defaults to null or an empty tag list. Whether those defaults are written into the
 * JSON depends on the encodeDefaults setting of the Json instance used.
 */
@Serializable
@Keep
data class InAppPerceptionCreateRequest(
    @SerialName("uuid")
    val uuid: String,

    @SerialName("activity_name")
    val activityType: OSTActivityType,

    @SerialName("perceive_time")
    val perceiveTime: String,

    @SerialName("s3_key")
    val s3Key: String,

    @SerialName("s3_key_audio")
    val s3KeyAudio: String? = null,

    @SerialName("bucket")
    val bucket: String,

    @SerialName("locale")
    val locale: String,

    @SerialName("seconds")
    val seconds: Int,

    @SerialName("tags")
    val tags: List<String> = emptyList(),

    @SerialName("custom_metadata")
    val customMetadata: Map<String, JsonElement>? = null,

    @SerialName("note")
    val note: String? = null,

    @SerialName("assistive_device")
    val assistiveDevice: Int? = null,

    @SerialName("level_of_assistance")
    val levelOfAssistance: Int? = null,

    @SerialName("geo_lat")
    val latitude: Double? = null,

    @SerialName("geo_lng")
    val longitude: Double? = null,

    @SerialName("pedometer")
    val pedometer: Int? = null,

    @SerialName("walk_course_length")
    val walkCourseLength: OSTWalkCourseLength? = null,
)
