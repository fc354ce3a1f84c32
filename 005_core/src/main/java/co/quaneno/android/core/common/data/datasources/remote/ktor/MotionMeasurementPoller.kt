/*
 * Repeatedly requests the measurement list for one uuid until its first result reports DONE,
 * returning that result as a success. Polling stops early with a failure on any non-success HTTP
 * status, an empty result list or any thrown exception, and fails with a timeout once the time
 * budget passes. The HTTP client, base URL and logger all come from the shared KtorDataSource.
 */
package co.quaneno.android.core.common.data.datasources.remote.ktor

import co.quaneno.android.core.common.data.datasources.remote.models.ApiResponse
import co.quaneno.android.core.common.data.datasources.remote.models.dto.DtoStatus
import co.quaneno.android.core.common.data.datasources.remote.models.dto.MotionMeasurementDto
import co.quaneno.android.core.common.data.datasources.remote.models.responses.MotionMeasurementResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/*
 * Polls the measurement list until the measurement is done or the timeout passes
 * */
internal class MotionMeasurementPoller(
    private val timeout: Long,
    private val dataSource: KtorDataSource,
    private val interval: Long,
    private val uuid: String
) {
    /* Poll - Poll for the measurement request */
    suspend fun poll(): ApiResponse<MotionMeasurementDto> {
        // Both timeout and interval are milliseconds, since they are compared with
        // currentTimeMillis and passed to delay.
        val startTime = System.currentTimeMillis()

        // The deadline is checked only before each request, so a slow request can overrun it. A
        // timeout of zero or less skips the loop and fails at once.
        while (System.currentTimeMillis() < startTime + timeout) {
            try {
                val response = dataSource.httpClient.
                    get("${dataSource.baseUrl}sdk/v1/data/measurement/list/") {
                        parameter("uuid", uuid)
                    }

                // Error statuses end polling instead of being retried. 404 and 500 get fixed
                // messages, and other codes carry the code and description.
                if (!response.status.isSuccess()) {
                    return when (response.status.value) {
                        404 -> {
                            dataSource.logger.w(
                                KtorDataSource.TAG, "analyzeSample - not found"
                            )
                            ApiResponse.Failure(
                                Exception("Not found"), response.status.value
                            )
                        }
                        500 -> {
                            dataSource.logger.w(
                                KtorDataSource.TAG, "analyzeSample - server error"
                            )
                            ApiResponse.Failure(
                                Exception("Server error"), response.status.value
                            )
                        }
                        else -> {
                            dataSource.logger.w(
                                KtorDataSource.TAG,
                                "analyzeSample - API error - code=${response.status.value}"
                            )
                            ApiResponse.Failure(
                                RuntimeException(
                                    "API error: ${response.status.value} " +
                                            "${response.status.description}"
                                ),
                                response.status.value
                            )
                        }
                    }
                }

                // A body that cannot be read as MotionMeasurementResponse throws and is turned
                // into a failure by the catch below.
                val responseBody: MotionMeasurementResponse = response.body()

                // An empty list is reported as a 404 right away rather than waiting for the
                // measurement to appear.
                if (responseBody.results.isEmpty()) {
                    dataSource.logger.w(
                        KtorDataSource.TAG, "analyzeSample - not found"
                    )

                    return ApiResponse.Failure(Exception("Not found"), 404)
                }

                val firstResult = responseBody.results.firstOrNull()

                // Any status other than DONE falls through to the delay and another request.
                if (firstResult != null && firstResult.status == DtoStatus.DONE.value) {
                    return ApiResponse.Success(firstResult)
                }

            } catch (e: CancellationException) {
                // Rethrowing lets coroutine cancellation propagate. This catch must stay ahead of
                // the generic Exception catch, which would otherwise swallow it.
                throw e
            } catch (e: Exception) {
                // Any other thrown exception ends polling with a failure that has no status code.
                dataSource.logger.w(
                    KtorDataSource.TAG,
                    "analyzeSample - exception: ${e.message}"
                )
                return ApiResponse.Failure(e)
            }

            // With interval 2000 and timeout 10000, about five requests are made before giving up.
            delay(interval)
        }

        dataSource.logger.w(
            KtorDataSource.TAG, "analyzeSample - timeout"
        )

        return ApiResponse.Failure(TimeoutException("Analysis timed out"))
    }
}
