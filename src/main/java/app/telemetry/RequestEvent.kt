package app.telemetry

import app.executors2.ExecutorEvent

/** The sent side of a request as the crash log shows it: body length, method and masked URL. */
data class RequestInfo(val contentLength: Long, val method: String, val url: String)

/** The answer to a request: status code, message and body length. */
data class ResponseInfo(val code: Int, val message: String, val contentLength: Long)

/**
 * A network request written to the crash log; [response] is null when the call failed with an
 * I/O error.
 */
data class RequestEvent(val request: RequestInfo, val response: ResponseInfo?) : ExecutorEvent() {

    override fun tag(): String = "Request"

    override fun details(): String =
        "${request.method} ${request.url} (${request.contentLength}) -> " +
            (response?.let { "${it.code} ${it.message} (${it.contentLength})" } ?: "failed")
}
