/*
 * Sends a JSON PATCH that updates one motion measurement's note, tags, level of assistance and
 * assistive device on the backend. It uses KtorDataSource's httpClient, baseUrl and logger, and
 * turns HTTP errors and exceptions into ApiResponse.Failure.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.motionLab.OSTAssistiveDevice
import co.quaneno.android.core.motionLab.OSTLevelOfAssistance
import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.internal.data.datasources.remote.models.requests.UpdateMotionMeasurementRequest
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every outcome, including thrown exceptions other than cancellation, comes back as an ApiResponse. Enum arguments are
 * sent as their value, and a null one stays null.
 */
internal suspend fun KtorDataSource.updateMotionMeasurement(
    note: String?,
    tags: List<String>?,
    levelOfAssistance: OSTLevelOfAssistance?,
    assistiveDevice: OSTAssistiveDevice?,
    uuid: String?
): ApiResponse<Any> {
    return try {
        // baseUrl is joined directly to the path, so it must end with a slash; uuid is placed into
        // the path unchanged.
        val response = httpClient.patch("${baseUrl}sdk/v1/data_collection/perception/inapp/${uuid}") {
            contentType(ContentType.Application.Json)
            setBody(
                UpdateMotionMeasurementRequest(
                    note,
                    tags,
                    levelOfAssistance?.value,
                    assistiveDevice?.value
                )
            )
        }
        // isSuccess accepts only 2xx codes; a 404, for example, is logged as a warning and returns
        // a Failure wrapping an IOException with the code and description, without reading the
        // body.
        if (!response.status.isSuccess()) {
            val httpCode = response.status.value
            val httpDescription = response.status.description
            logger.w(KtorDataSource.TAG, "updateMotionMeasurement Failed - ${httpCode} $httpDescription")

            return ApiResponse.Failure(
                IOException("Failed to get update measurements: HTTP $httpCode $httpDescription")
            )
        }

        // The body is read as Any, so its runtime type depends on the client's configured content
        // negotiation.
        val body = response.body<Any>()
        logger.i(KtorDataSource.TAG, "updateMotionMeasurement Success - ${response.status.value} ${response.status.description}")
        ApiResponse.Success(body)

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResponse.Failure(e)
    }
}
