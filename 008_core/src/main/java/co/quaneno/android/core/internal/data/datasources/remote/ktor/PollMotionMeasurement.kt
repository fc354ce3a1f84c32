/*
 * Polls the measurement list endpoint for one uuid until its first result reports DONE, then
 * returns that result as OSTResult.Success. A failed HTTP status, an empty result list, any thrown
 * exception or the deadline passing each end the loop with OSTResult.Error. No error is retried.
 */
package co.quaneno.android.core.internal.data.datasources.remote.ktor

import co.quaneno.android.core.external.models.OSTResult
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.DtoStatus
import co.quaneno.android.core.internal.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.internal.data.datasources.remote.models.responses.MotionMeasurementResponse

import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.call.body
import io.ktor.http.isSuccess

import java.util.concurrent.TimeoutException

import kotlinx.coroutines.delay

/**
 * Poll the server until the Motion Measurement has finished processing
 *
 */
internal suspend fun KtorDataSource.getMotionMeasurement(
    timeout: Long,
    interval: Long,
    uuid: String
): OSTResult<MotionMeasurementDto> {

    // Both timeout and interval are read as milliseconds because they are compared against
    // System.currentTimeMillis values.
    val start = System.currentTimeMillis()

    // The deadline is checked only before each request, so a slow request can run past
    // start+timeout. For example, timeout 10000 and interval 2000 with instant responses give
    // polls at 0, 2000, 4000, 6000 and 8000 ms.
    while (System.currentTimeMillis() < start+timeout) {
        try {
            val response : HttpResponse = httpClient.get {
                url("${baseUrl}sdk/v1/data/measurement/list/")
                parameter("uuid", uuid)
            }

            // Any status outside 2xx returns at once instead of waiting for the next poll.
            if (!response.status.isSuccess()) {
                // Handle API error
                return when (response.status.value) {
                    404 -> {
                        logger.w(KtorDataSource.TAG, "analyzeSample - not found")
                        OSTResult.Error(Exception("Not found"))
                    }

                    500 -> {
                        logger.w(KtorDataSource.TAG, "analyzeSample - server error")
                        OSTResult.Error(Exception("Server error"))
                    }

                    else -> {
                        logger.w(KtorDataSource.TAG, "analyzeSample - API error - code=${response.status.value}")
                        OSTResult.Error(RuntimeException("API error: ${response.status.value} ${response.status.description}"))
                    }
                }
            }

            // If deserialization fails, the catch below turns the failure into an Error.
            val responseBody = response.body<MotionMeasurementResponse>()
            // An empty list is reported as not found, not as still processing, so polling stops
            // here.
            if (responseBody.results.isEmpty()) {
                logger.w(KtorDataSource.TAG, "analyzeSample - not found")
                return OSTResult.Error(Exception("Not found"))
            }

            // Only the first entry's status is checked, and any further entries are ignored.
            val result = responseBody.results.firstOrNull()

            // Return the response if it's done
            if (result != null && result.status == DtoStatus.DONE.value) {
                return OSTResult.Success(result)
            }

        } catch (e: Exception) {
            // Failures from the request or from parsing end polling with the caught exception.
            logger.w(KtorDataSource.TAG, "analyzeSample - exception: ${e.message}")
            return OSTResult.Error(e)
        }

        // A result not yet DONE waits interval ms and polls again.
        delay(interval)
    }
    // This is reached only when no poll saw DONE before the deadline.
    logger.w(KtorDataSource.TAG, "analyzeSample - timeout")
    return OSTResult.Error(TimeoutException("Analysis timed out"))
}
