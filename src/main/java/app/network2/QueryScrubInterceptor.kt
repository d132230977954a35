/*
 * Records a telemetry event for each request. Its URL has sensitive query values and the token
 * path segment masked, and it holds the response status and length, or no response when an I/O
 * error occurs. The request that goes to the network keeps its original URL.
 */
package app.network2

import crashreporting.CrashReporting.recordEvent
import app.telemetry.RequestEvent
import app.telemetry.RequestInfo
import app.telemetry.ResponseInfo
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class QueryScrubInterceptor : Interceptor {

    /**
     * As a set, the repeated "token" counts once, leaving seven names.
     */
    private val sensitiveParams = setOf(
        "key", "token", "token",
        "access_token",
        "code", "client_secret", "header", "payload"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method
        val requestUrl = request.url
        val clean = requestUrl.newBuilder()
        // Removes every value of each name, then adds one mask for each original value, so the
        // count stays visible. For example, ?token=a&token=b becomes token=******&token=******,
        // moved to the end of the query.
        sensitiveParams.forEach { name ->
            clean.removeAllQueryParameters(name)
            requestUrl.queryParameterValues(name).forEach { _ ->
                clean.addQueryParameter(name, "******")
            }
        }
        // Masks the last path segment of ".../tokens/<value>" URLs
        clean.build().let { clean0 ->
            clean0.pathSegments.getOrNull(clean0.pathSize - 2)
                .takeIf { it == "tokens" }
                ?.let { seg ->
                    clean0.newBuilder().setPathSegment(
                        clean0.pathSize - 1,
                        "X".repeat(clean0.pathSegments[clean0.pathSize - 1].length)
                    ).build()
                } ?: clean0
        }.let { cleanUrl ->
            val requestInfo =
                RequestInfo(request.body?.contentLength() ?: -1L, method, cleanUrl.toString())
            try {
                // The unscrubbed original request is what is sent.
                val response = chain.proceed(request)
                recordEvent(RequestEvent(requestInfo, ResponseInfo(response.code,
                    response.message,
                    response.body?.contentLength() ?: -1L
                )))
                return response
            } catch (e: IOException) {
                recordEvent(RequestEvent(requestInfo, null))
                throw e
            }
        }
    }
}
