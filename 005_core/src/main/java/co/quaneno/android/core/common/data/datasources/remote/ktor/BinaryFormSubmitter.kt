package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.data.datasources.remote.models.responses.GetS3UrlResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.PartData

/**
 * Handles multipart form submission to the URL of a [GetS3UrlResponse]
 */
internal class BinaryFormSubmitter(
    private val client: HttpClient,
    private val s3UrlResponse: GetS3UrlResponse,
    private val formData: List<PartData>
) {
    /**
     * Submits the form data as a POST to the S3 URL
     */
    suspend fun submit(): HttpResponse {
        // The URL is used exactly as given, with no base URL added. The response is returned as
        // is, so checking its status is left to the caller.
        return client.submitFormWithBinaryData(
            url = s3UrlResponse.url,
            formData = formData
        )
    }
}
