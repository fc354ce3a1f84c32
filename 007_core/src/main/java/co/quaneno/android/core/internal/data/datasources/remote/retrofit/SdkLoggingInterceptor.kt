/*
 * Logs every HTTP exchange that passes through the OkHttp chain. Before proceeding it logs the
 * request URL, connection and body, and afterwards it logs the response URL, elapsed time and
 * body.
 */
package co.quaneno.android.core.internal.data.datasources.remote.retrofit

import co.quaneno.android.core.internal.LogHandler
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class SdkLoggingInterceptor(private val logger: LogHandler) : Interceptor {

    companion object {
        private const val TAG = "NetworkLogs"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val startTime = System.nanoTime()
        logger.i(
            TAG,
            "Sending request ${request.url} on ${chain.connection() ?: "Connectionless"} with body ${
                requestBodyToString(request.body)
            }",
        )

        val response = chain.proceed(request)
        val endTime = System.nanoTime()

        // Dividing nanoseconds by 1e6 gives fractional milliseconds as a Double, so 2,500,000 ns
        // logs as 2.5.
        val timeTakenMillis = (endTime - startTime) / 1e6

        logger.i(
            TAG,
            "Received response for ${response.request.url} in $timeTakenMillis ms with body ${
                response.peekBody(Long.MAX_VALUE).string()
            }",
        )

        return response
    }

    private fun requestBodyToString(requestBody: RequestBody?): String {
        if (requestBody == null) return "null"

        val buffer = Buffer()
        requestBody.writeTo(buffer)
        // Uses the charset from the body's Content-Type, and falls back to UTF-8 when there is no
        // content type or it names no charset.
        val charset = requestBody.contentType()?.charset(Charset.forName("UTF-8"))
            ?: Charset.forName("UTF-8")
        return buffer.readString(charset)
    }
}
