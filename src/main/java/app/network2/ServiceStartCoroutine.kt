package app.network2

import kotlinx.coroutines.flow.first

// Variant 0 waits for the deferred setup, any other variant for the first `true` of the connectivity flow
internal class ServiceStartCoroutine(
    private val client: NetworkClient,
    private val variant: Int
) {
    /**
     * Suspends until the setup finishes or, for other variants, until connectivity first reads
     * true.
     */
    suspend fun run() = when (variant) {
        0 ->
            client.lazyConfig.await()
        else ->
            client.eventChannel.first { it }
    }
}
