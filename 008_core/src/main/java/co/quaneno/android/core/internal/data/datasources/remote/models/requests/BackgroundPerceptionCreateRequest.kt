/*
 * Holds the JSON body for creating a background perception record, with SerialName mapping
 * camelCase properties to snake_case keys.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keep stops shrinking from stripping this class; retentionExpiresAt is the only property with a
 * default, so it may be absent when decoding.
 */
@Keep
@Serializable
data class BackgroundPerceptionCreateRequest(
    val uuid: String,
    @SerialName("perceive_time")
    val perceiveTime: String,
    @SerialName("s3_key")
    val s3Key: String,
    val bucket: String,
    @SerialName("retention_expires_at")
    val retentionExpiresAt: String? = null,
    val locale: String,
    val trigger: Int,
)
