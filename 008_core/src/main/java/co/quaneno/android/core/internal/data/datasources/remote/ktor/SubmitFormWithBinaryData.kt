/*
 * Sends the given multipart parts with Ktor's form upload to the url field of a GetS3UrlResponse.
 * It returns the raw HttpResponse without checking its status, so callers must inspect success
 * themselves.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.internal.data.datasources.remote.models.responses.GetS3UrlResponse

import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.statement.HttpResponse
import io.ktor.http.content.PartData

/**
 * A generic way to get a submitFormWithBinayData
 */
internal suspend fun GetS3UrlResponse.submitFormWithBinaryData(client: HttpClient, formData: List<PartData>): HttpResponse {
    return client.submitFormWithBinaryData(url, formData)
}
