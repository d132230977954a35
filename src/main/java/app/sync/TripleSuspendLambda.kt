/*
 * Starts a combined computation over three ValueSources as a four-argument suspend function with a
 * two-step state machine. invoke copies the three sources into a fresh instance and runs it; at
 * label 0 a CombineLambda built from them goes to CoroutineHelpers.runScope, and if that suspends,
 * the resumption re-enters invokeSuspend at label 1, which returns or rethrows the resumed result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import combine.CombineLambda
import coroutines.CoroutineHelpers
import values.ValueSource
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class TripleSuspendLambda(arity: Int, completion: Continuation<Any?>?) :
    SuspendLambda(arity, completion), Function4<Any?, Any?, Any?, Any?, Any?> {

    var label = 0

    var first: ValueSource? = null

    var second: ValueSource? = null

    var third: ValueSource? = null

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val lambda = TripleSuspendLambda(4, p4 as Continuation<Any?>)
        lambda.first = p1 as ValueSource
        lambda.second = p2 as ValueSource
        lambda.third = p3 as ValueSource
        val capture = lambda.invokeSuspend(Result.success(Unit))
        return capture
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.label) {
            0 -> {
                result.getOrThrow()
                val block = CombineLambda(this.second, this.third, this.first, null, 12)
                // first and second are cleared once handed to the block; third stays set.
                this.first = null
                this.second = null
                // label must be 1 before runScope runs, so a later resume lands in the result
                // branch instead of building the block again.
                this.label = 1
                val capture = CoroutineHelpers.runScope(block, this)
                if (capture === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return capture
            }
            1 -> {
                val capture = result.getOrThrow()
                return capture
            }
            else -> {
                // Reached for any label other than 0 or 1, meaning the instance was resumed
                // without invoke having started it.
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
