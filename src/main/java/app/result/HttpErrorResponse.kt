/*
 * Describes an HTTP error as plain values read from the raw response at construction: the request
 * method, URL, status code, status message and headers. The error body is passed in separately.
 * Equality and the hash cover all six, so responses with matching request details differ if their
 * error bodies are not equal.
 */
package app.result

import okhttp3.ResponseBody
import retrofit2.Response

class HttpErrorResponse(response: Response<*>, val errorBody: ResponseBody?) : ResponseResult() {
    val requestMethod: String = response.raw().request.method
    val url: String = response.raw().request.url.toString()
    val statusCode: Int = response.raw().code
    val message: String = response.raw().message
    /**
     * OkHttp's toMultimap lower-cases header names and gathers the values of a repeated header
     * into one list.
     */
    val headers: Map<String, List<String>> = response.raw().headers.toMultimap()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpErrorResponse) return false
        if (requestMethod != other.requestMethod) return false
        if (url != other.url) return false
        if (statusCode != other.statusCode) return false
        if (message != other.message) return false
        if (headers != other.headers) return false
        if (errorBody != other.errorBody) return false
        return true
    }

    override fun hashCode(): Int {
        var result = requestMethod.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + statusCode
        result = 31 * result + message.hashCode()
        result = 31 * result + headers.hashCode()
        // A null error body contributes 0, matching equals, where two null bodies count as equal.
        result = 31 * result + (errorBody?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Error(requestMethod=$requestMethod, url=$url, statusCode=$statusCode, message=$message, headers=$headers, errorBody=$errorBody)"
    }
}
