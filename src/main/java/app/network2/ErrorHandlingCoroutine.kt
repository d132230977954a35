package app.network2

import app.capture2.RateLimitRetryCoroutine
import app.capture4.HeaderItemFactory
import kotlinx.coroutines.coroutineScope
import java.io.IOException

internal class ErrorHandlingCoroutine(
    private val errorSink: HeaderItemFactory,
    private val client: NetworkClient
) {
    suspend operator fun invoke(code: Int, msg: Throwable?) {
        // I/O failures go to the rate-limit retry path; all other failures, including null, go to
        // the timeout gate.
        if (msg is IOException) {
            coroutineScope(RateLimitRetryCoroutine(client, code, msg, null))
        } else {
            client.timeoutGate(code, msg)
        }
    }
}
