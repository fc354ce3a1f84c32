/*
 * Holds one serializable request item made of three strings: a uuid, a file type and a recording
 * start timestamp.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.requests

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class BatchGetS3UrlRequestItem(
    @SerialName("uuid") val uuid: String,
    @SerialName("file_type") val fileType: String,
    @SerialName("recording_start_timestamp") val timestamp: String
)
