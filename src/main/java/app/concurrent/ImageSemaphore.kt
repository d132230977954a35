package app.concurrent

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Hands out an item that is made on demand: an item that is still valid is returned as it is,
 * otherwise it is made again, with at most [permits] items being made at a time.
 */
class ImageSemaphore(permits: Int) {
    private val semaphore = Semaphore(permits)

    suspend fun <T> getItem(item: T, isValid: suspend (T) -> Boolean, create: suspend () -> T): T {
        if (isValid(item)) return item
        return semaphore.withPermit { create() }
    }
}
