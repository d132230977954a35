package concurrent

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * A queue of [capacity] requests that one coroutine of [scope], on [context], hands to [handler]
 * one at a time, in the order they were sent.
 */
fun <T> launchRequestQueue(
    capacity: Int,
    handler: suspend (T) -> Unit,
    context: CoroutineContext,
    scope: CoroutineScope,
): SendChannel<T> {
    val requests = Channel<T>(capacity)
    scope.launch(context) {
        for (request in requests) {
            handler(request)
        }
    }
    return requests
}
