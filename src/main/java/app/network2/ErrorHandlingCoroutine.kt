package app.network2

import app.capture4.HeaderItemFactory
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import java.io.IOException

internal class ErrorHandlingCoroutine(
    private val errorSink: HeaderItemFactory,
    private val client: NetworkClient
) {
    suspend operator fun invoke(code: Int, msg: Throwable?) {
        // I/O failures go to the rate-limit retry path; all other failures, including null, go to
        // the timeout gate.
        if (msg is IOException) {
            // Waits out the back-off or until the network is back, whichever comes first (the race
            // of app.capture2.RateLimitRetryCoroutine label 2, repeated until that file compiles).
            coroutineScope {
                select<Unit> {
                    async { client.timeoutGate(code, msg) }.onAwait { }
                    async { ServiceStartCoroutine(client, 1).run() }.onAwait { }
                }
                coroutineContext.cancelChildren()
            }
        } else {
            client.timeoutGate(code, msg)
        }
    }
}
