/*
 * Limits suspend blocks to a set number running at once and to at most 95 starts in any ten-second
 * span. runLimited holds a concurrency permit around the block, while its rate permit is returned
 * by a coroutine launched in scope one window later.
 */
package com.quaranix.postit.feature.trello.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

class RateLimiter(
    private val scope: CoroutineScope,
    concurrency: Int
) {

    private val windowMillis = TimeUnit.SECONDS.toMillis(WINDOW_SECONDS)
    private val concurrencyGate = Semaphore(concurrency)
    private val rateGate = Semaphore(PER_WINDOW)

    suspend fun <T> runLimited(
        block: suspend () -> T
    ): T {
        concurrencyGate.acquire()
        try {
            // Taken while the concurrency permit is held, so a caller waiting here still counts
            // against concurrency.
            rateGate.acquire()
            try {
                return block()
            } finally {
                // A rate permit is only handed back once the window has passed.
                scope.launch {
                    delay(windowMillis)
                    rateGate.release()
                }
            }
        } finally {
            concurrencyGate.release()
        }
    }

    companion object {
        private const val PER_WINDOW = 95
        private const val WINDOW_SECONDS = 10L
    }
}
