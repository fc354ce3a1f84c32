/*
 * Holds the JSON body for registering an in-app perception upload: the same upload fields as the
 * background request, plus activity, duration, timing offsets, an optional note, location and
 * pedometer count.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import com.google.gson.annotations.SerializedName

/**
 * Gson writes activityName through ActivityName's annotation, so WALK is sent as walk; latitude
 * and longitude go out as geo_lat and geo_lng, and every nullable field defaults to null.
 */
data class InAppPerceptionCreateRequest(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("perceive_time")
    val perceiveTime: String,
    @SerializedName("s3_key")
    val s3Key: String,
    @SerializedName("bucket")
    val bucket: String,
    @SerializedName("retention_expires_at")
    val retentionExpiresAt: String? = null,

    @SerializedName("seconds")
    val seconds: Int,
    @SerializedName("activity_name")
    val activityName: ActivityName,
    @SerializedName("note")
    val note: String? = null,
    @SerializedName("geo_lat")
    val latitude: Double? = null,
    @SerializedName("geo_lng")
    val longitude: Double? = null,

    @SerializedName("start_offset_seconds")
    val startOffsetSeconds: Int,
    @SerializedName("end_dead_time_seconds")
    val endDeadTimeSeconds: Int,
    @SerializedName("pedometer")
    val pedometer: Int? = null,
)
