package app.startup

import kotlinx.coroutines.delay

/**
 * Variants 0 to 2 suspend and then return Unit; any other variant returns whether value is
 * positive.
 */
suspend fun runDelayLambda(variant: Int, value: Int): Any {
    when (variant) {
        0 -> SuspendRunner.awaitPipeline()
        1 -> delay(1000L)
        2 -> SuspendRunner.awaitPipeline()
        else -> return value > 0
    }
    return Unit
}
