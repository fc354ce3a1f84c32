/*
 * Uploads a local file to a signed S3 URL as one multipart POST and returns the raw response. The
 * response's upload form fields are copied in first, then the file's bytes go in under the key
 * "file" with a gzip content type and the file's own name. The status is not checked here, so the
 * caller decides what counts as success.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GetS3UrlResponse.submitFormWithBinaryData(
    file: File,
    client: HttpClient
): HttpResponse {
    // The whole file is read into memory on the IO dispatcher, so the file's size sets how much
    // memory the upload needs.
    val formData = withContext(Dispatchers.IO) { formData {
        uploadFileFormFields.forEach { (key, value) ->
            append(key, value)
        }
        // The file part comes after every form field because S3's POST upload ignores fields that
        // follow the file.
        append(
            key = "file",
            value = file.readBytes(),
            headers = Headers.build {
                append(HttpHeaders.ContentType, "application/gzip")
                append(HttpHeaders.ContentDisposition, "filename=\"${file.name}\"")
            }
        )
    } }
    // The request runs on the IO dispatcher, and the response is returned whatever its HTTP
    // status.
    return withContext(Dispatchers.IO) {
        client
            .prepareRequest {
                method = HttpMethod.Post
                setBody(MultiPartFormDataContent(formData))
                url(this@submitFormWithBinaryData.url)
            }
            .execute()
    }
}
