/*
 * Fetches three kinds of patient data over HTTP with Ktor: norms, metadata, and the insights for
 * one measurement. Each call moves to the IO dispatcher, appends an ApiConstants path to baseUrl,
 * and sends the request. A non-2xx status becomes an ApiResponse.Failure. A 2xx body is decoded
 * into the matching DTO and wrapped in Success, so callers receive failures as values rather than
 * exceptions.
 */
package co.quaneno.android.core.insights.data.remote

import co.quaneno.android.core.common.data.datasources.remote.ktor.ApiConstants
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.insights.data.remote.dto.InsightsDto
import co.quaneno.android.core.insights.data.remote.dto.NormsDto
import co.quaneno.android.core.insights.data.remote.dto.ParametersDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * baseUrl is joined to each path by plain concatenation with no separator inserted, so the slash
 * between them must already be in one of the two strings.
 */
internal class InsightsRemoteDataSourceImpl(
    private val httpClient: HttpClient,
    private var baseUrl: String,
) : InsightsRemoteDataSource {

    override suspend fun getNorms(patientId: String): ApiResponse<NormsDto> = withContext(Dispatchers.IO) {
        try {
            val url = baseUrl + ApiConstants.motionNorms(patientId)

            // Norms are the only request sent as POST; it declares a JSON content type but
            // attaches no body.
            val response = httpClient.post {
                url(url)
                contentType(ContentType.Application.Json)
            }

            // isSuccess accepts only 2xx codes, so a 404 gives "Failed to get norms: HTTP 404 Not
            // Found". return@withContext leaves the block before the body is read.
            if (!response.status.isSuccess()) {
                val msg = "Failed to get norms: HTTP ${response.status.value} ${response.status.description}"
                return@withContext ApiResponse.Failure(IOException(msg))
            }

            // If decoding the body fails, the exception is caught below and reported with the same
            // "Network error" prefix as a connection failure.
            val dto = response.body<NormsDto>()
            ApiResponse.Success(dto)
        } catch (e: Exception) {
            // The original exception is kept as the cause of the IOException, and its localized
            // message is repeated in the text.
            ApiResponse.Failure(IOException("Network error: ${e.localizedMessage}", e))
        }
    }

    override suspend fun getMetadata(patientId: String): ApiResponse<ParametersDto> =
        withContext(Dispatchers.IO) {
            try {
                val url = baseUrl + ApiConstants.motionMetadata(patientId)

                val response = httpClient.get {
                    url(url)
                }

                // This is the same 2xx check as getNorms, and only the message prefix differs.
                if (!response.status.isSuccess()) {
                    val msg = "Failed to get metadata: HTTP ${response.status.value} ${response.status.description}"
                    return@withContext ApiResponse.Failure(IOException(msg))
                }

                val dto = response.body<ParametersDto>()
                ApiResponse.Success(dto)
            } catch (e: Exception) {
                ApiResponse.Failure(IOException("Network error: ${e.localizedMessage}", e))
            }
        }

    override suspend fun getMeasurementInsights(patientId: String, uuid: String): ApiResponse<InsightsDto> =
        withContext(Dispatchers.IO) {
            try {
                val url = baseUrl + ApiConstants.measurementInsights(patientId, uuid)

                val response = httpClient.get {
                    url(url)
                }

                if (!response.status.isSuccess()) {
                    val msg = "Failed to get insights: HTTP ${response.status.value} ${response.status.description}"
                    return@withContext ApiResponse.Failure(IOException(msg))
                }

                // A 2xx response whose body does not match InsightsDto ends up in the catch block
                // rather than in this Success.
                val dto = response.body<InsightsDto>()
                ApiResponse.Success(dto)
            } catch (e: Exception) {
                ApiResponse.Failure(IOException("Network error: ${e.localizedMessage}", e))
            }
        }
}
