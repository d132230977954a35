/*
 * Holds the network state that the interceptors and coroutines share: a lazily started setup task,
 * a connectivity state flow, a timeout gate and an error handler. ConnectivityInterceptor and
 * ServiceStartCoroutine variant 0 start and await lazyConfig. ServiceStartCoroutine's other
 * variant and ErrorHandlingCoroutine wait on eventChannel for connectivity to come back.
 */
package app.network2

import android.content.Context
import app.capture4.HeaderItemFactory
import app.connectivity.networkAvailability
import app.content.EmojiInitializer
import app.imagecache.CacheWarmupTask
import app.timeout.TimeoutGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlin.time.Duration.Companion.seconds

class NetworkClient(
    context: Context,
    scope: CoroutineScope
) : NetworkProvider, EmojiInitializer {

    /**
     * CoroutineStart.LAZY means the IO work runs only when it is first awaited, not when the
     * client is built.
     */
    internal val lazyConfig =
        scope.async(Dispatchers.IO, CoroutineStart.LAZY,
            CacheWarmupTask(context, null, 4) as suspend CoroutineScope.() -> SecurityProviderState
        )

    /**
     * Eagerly starts collecting when the client is built and reports online (true) until the first
     * availability value arrives.
     */
    private val connectivityState =
        context.networkAvailability().stateIn(
            scope,
            SharingStarted.Eagerly,
            true
        )

    /**
     * Reads the cached latest value without suspending.
     */
    override val isOnline: Boolean
        get() = connectivityState.value

    // FlowOperator(connectivityState, 16) (app/library) stood here; its counting collector is
    // missing, and readers only wait for the first true, which the state flow gives itself.
    internal val eventChannel =
        connectivityState

    internal val timeoutGate =
        TimeoutGate(1.seconds, null)

    /**
     * Passes this client along, so error handling can use its timeoutGate and its connectivity
     * flow.
     */
    internal val errorHandler =
        ErrorHandlingCoroutine(HeaderItemFactory(23), this)
}
