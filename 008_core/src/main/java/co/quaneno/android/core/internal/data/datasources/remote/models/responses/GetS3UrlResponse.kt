/*
 * Maps a server response describing an S3 form upload and turns it into an OkHttp POST to its url,
 * sending a local file as multipart form data.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import java.io.File

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

@Serializable
data class GetS3UrlResponse(
    @SerialName("uuid")
    val uuid: String,
    @SerialName("url")
    val url: String,
    @SerialName("key")
    val key: String,
    @SerialName("bucket")
    val bucket: String,
    @SerialName("upload_file_form_fields")
    val uploadFileFormFields: Map<String, String>
)

internal fun GetS3UrlResponse.createRequest(file: File): Request {
    val awsRequest = Request.Builder()
        .url(url)
        .post(createMultiPartBody(file))
        .build()
    return awsRequest
}

internal fun GetS3UrlResponse.createMultiPartBody(file: File): MultipartBody {
    val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

    // Every supplied form field becomes a plain text part added before the file, since S3 form
    // uploads ignore fields placed after the file part.
    for ((key, value) in uploadFileFormFields.entries) {
        requestBodyBuilder.addFormDataPart(key, value)
    }

    val filePart = "file"

    requestBodyBuilder.addFormDataPart(
        filePart,
        file.name,
        file.asRequestBody("application/gzip".toMediaType())
    )

    return requestBodyBuilder.build()
}
