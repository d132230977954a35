/*
 * Describes a successful call as its converted body plus the request method, URL, status code and
 * headers, read from the raw response when it is constructed. Equality and the hash cover all
 * five, and a null body hashes to 0.
 */
package app.result

import retrofit2.Response

/**
 * A successful response from the server.
 */
class SuccessResponse(response: Response<*>) : ResponseResult() {
    /**
     * body() is the converted body and can be null, for example when Retrofit receives a 204 or
     * 205 response.
     */
    val body: Any? = response.body()
    val requestMethod: String = response.raw().request.method
    val url: String = response.raw().request.url.toString()
    val statusCode: Int = response.raw().code
    /**
     * Header names are lower-cased, and the values of a repeated header are gathered into one
     * list.
     */
    val headers: Map<String, List<String>> = response.raw().headers.toMultimap()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuccessResponse) return false
        if (requestMethod != other.requestMethod) return false
        if (url != other.url) return false
        if (statusCode != other.statusCode) return false
        if (headers != other.headers) return false
        if (body != other.body) return false
        return true
    }

    override fun hashCode(): Int {
        var result = requestMethod.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + statusCode
        result = 31 * result + headers.hashCode()
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Success(requestMethod=$requestMethod, url=$url, statusCode=$statusCode, headers=$headers, body=$body)"
    }
}
