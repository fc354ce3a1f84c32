package co.quaneno.android.core.common.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request data class for getting an S3 upload URL.
 */
@Serializable
@Keep
data class UploadGetS3UrlRequest(
    @SerialName(value = "file_type")
    val fileType: String,
    val uuid: String,
    val target: String
)
