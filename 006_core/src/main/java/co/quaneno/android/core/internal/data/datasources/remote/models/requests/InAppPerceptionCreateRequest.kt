/*
 * Request body for creating an in-app perception record; Gson maps each property to the snake_case
 * key in its SerializedName, and the nullable fields default to null so callers may omit them.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import com.google.gson.annotations.SerializedName

internal data class InAppPerceptionCreateRequest(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("perceive_time") val perceiveTime: String,
    @SerializedName("s3_key") val s3Key: String,
    @SerializedName("bucket") val bucket: String,
    @SerializedName("retention_expires_at") val retentionExpiresAt: String? = null,
    @SerializedName("seconds") val seconds: Int,
    @SerializedName("activity_name") val activityName: ActivityName,
    @SerializedName("note") val note: String? = null,
    @SerializedName("geo_lat") val latitude: Double? = null,
    @SerializedName("geo_lng") val longitude: Double? = null,
    @SerializedName("pedometer") val pedometer: Int? = null,
)
