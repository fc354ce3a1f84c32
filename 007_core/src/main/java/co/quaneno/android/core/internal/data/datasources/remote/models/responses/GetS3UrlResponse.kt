/*
 * Gson model of the server's reply that gives a URL, bucket, object key and form fields for an
 * upload.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.responses

import com.google.gson.annotations.SerializedName

/**
 * upload_file_form_fields is parsed as a flat object that maps strings to strings.
 */
data class GetS3UrlResponse(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("url") val url: String,
    @SerializedName("key") val key: String,
    @SerializedName("bucket") val bucket: String,
    @SerializedName("upload_file_form_fields") val uploadFileFormFields: Map<String, String>
)
