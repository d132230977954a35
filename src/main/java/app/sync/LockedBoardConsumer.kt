/*
 * Pairs a lock reason with its Mutex and a counter whose writes are visible across threads.
 */
package app.sync

import kotlinx.coroutines.sync.Mutex

internal data class LockedBoardConsumer(
    val tag: LockReason,
    val mutex: Mutex,
    @Volatile
    var lockCounter: Int = 0,
)
