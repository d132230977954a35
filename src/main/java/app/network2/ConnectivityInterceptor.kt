/*
 * Holds each outgoing OkHttp request until NetworkClient's lazily started setup has finished, then
 * sends the request unchanged.
 */
package app.network2

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import kotlin.coroutines.EmptyCoroutineContext

internal class ConnectivityInterceptor(
    private val provider: NetworkProvider
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks until the deferred setup has finished before the request goes out
        (provider as NetworkClient).apply {
            if (lazyConfig.isCompleted) {
                // A finished setup is read without blocking, and getCompleted rethrows if the
                // setup failed.
                lazyConfig.getCompleted()
            } else {
                // Variant 0 awaits lazyConfig, which starts the lazy task if needed and blocks
                // this OkHttp thread until it completes.
                runBlocking(EmptyCoroutineContext) {
                    ServiceStartCoroutine(this@apply, 0).run()
                }
            }
        }
        return chain.proceed(chain.request())
    }
}
