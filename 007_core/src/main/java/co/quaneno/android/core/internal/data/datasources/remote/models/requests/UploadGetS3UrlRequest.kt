/*
 * Gson request body that asks the server for an upload URL, with keys set by the serialized names.
 */
package co.quaneno.android.core.internal.data.datasources.remote.models.requests

import com.google.gson.annotations.SerializedName

/**
 * fileType defaults to FileType.JSON's value, so callers usually pass only uuid and target.
 */
data class UploadGetS3UrlRequest(
    @SerializedName("file_type") val fileType: String = FileType.JSON.value,
    @SerializedName("uuid") val uuid: String,
    @SerializedName("target") val target: String
)
