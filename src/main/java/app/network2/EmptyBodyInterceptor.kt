/*
 * Rewrites successful 204 and 205 responses as 200 responses so that callers handle them as
 * ordinary successes. Every other response passes through as is.
 */
package app.network2

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody

object EmptyBodyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful && (response.code == 204 || response.code == 205)) { // HTTP No Content / Reset Content
            // The elvis applies before the comparison. A known length (0 or more) keeps the
            // existing body. A missing body or an unknown length (-1) gets an empty text/plain
            // body instead.
            val bodyString = if (response.body?.contentLength() ?: -1 >= 0) null else ""
            if (bodyString != null) {
                // For example, a 204 with no body becomes a 200 whose body is an empty text/plain
                // string.
                return response.newBuilder()
                    .code(200)
                    .body(bodyString.toResponseBody("text/plain".toMediaType()))
                    .build()
            } else {
                return response.newBuilder()
                    .code(200)
                    .build()
            }
        }
        return response
    }
}
