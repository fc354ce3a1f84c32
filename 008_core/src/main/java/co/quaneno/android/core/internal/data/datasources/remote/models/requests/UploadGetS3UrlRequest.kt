/*
 * Serializable request body carrying a file type, uuid, target and optional retention expiry, each
 * written under the snake_case key set by its @SerialName.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
internal data class UploadGetS3UrlRequest(
    @SerialName(value = "file_type")
    val fileType: String,
    @SerialName(value = "uuid")
    val uuid: String,
    @SerialName(value = "target")
    val target: String,
    @SerialName(value = "retention_expires_at")
    val retentionExpiresAt: String?

)
