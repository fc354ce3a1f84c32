/*
 * Deserializes an upload-target reply with uuid, url, key, bucket and a string map read from the
 * JSON field upload_file_form_fields.
 */
package co.quaneno.android.core.common.data.datasources.remote.models.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetS3UrlResponse(
    val uuid: String,
    val url: String,
    val key: String,
    val bucket: String,
    @SerialName("upload_file_form_fields") val uploadFileFormFields: Map<String, String>,
)
