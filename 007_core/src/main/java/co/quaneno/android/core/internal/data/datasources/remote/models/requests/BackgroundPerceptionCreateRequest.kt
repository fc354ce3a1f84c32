/*
 * Holds the JSON body for registering a background perception upload; Gson writes each property
 * under its annotated snake_case key, and only retentionExpiresAt is nullable, defaulting to null.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import com.google.gson.annotations.SerializedName

data class BackgroundPerceptionCreateRequest(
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
    @SerializedName("trigger")
    val trigger: Int,
)
