/*
 * Runs one step picked by variant: 0 and 2 suspend through SuspendRunner.awaitPipeline, 1 waits
 * one second, and these three return Unit. Any other variant returns whether value is positive.
 */
package app.startup

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import sm.ContinuationImpl

suspend fun runDelayLambda(variant: Int, value: Int): Any {
    when (variant) {
        0 -> suspendCoroutineUninterceptedOrReturn<Any?> { SuspendRunner.awaitPipeline(it as ContinuationImpl) }
        1 -> delay(1000L)
        2 -> suspendCoroutineUninterceptedOrReturn<Any?> { SuspendRunner.awaitPipeline(it as ContinuationImpl) }
        else -> return value > 0
    }
    return Unit
}
