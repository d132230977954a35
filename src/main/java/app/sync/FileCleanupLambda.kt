/*
 * Returns a count gathered over a Database through a four-argument suspend function: invoke builds
 * a fresh instance that keeps only its second argument and runs invokeSuspend at once, which hands
 * MathUtils.invokeSuspendBlock a DispatchingLambda bound to a shared counter and returns that
 * counter's final value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import app.compose.util.MathUtils
import app.persistence.Database
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref

/** Kind 0 counts the OCR requests that the clean-up removes; the thumbnail kind waits in FileCleanupLambdaRest. */
internal class FileCleanupLambda : SuspendLambda, Function4<Any?, Any?, Any?, Any?, Any?> {
    val kind: Int
    var subject: Any? = null

    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        kind = 0
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val completion = p4 as Continuation<Any?>
        val lambda = FileCleanupLambda(4, completion)
        lambda.subject = p2
        return lambda.invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val database = subject as Database
        // DispatchingLambda receives this same IntRef, so whatever it leaves in element, starting
        // from 0, is the returned value.
        val counter = Ref.IntRef()
        MathUtils.invokeSuspendBlock(database) { DispatchingLambda(database, 0, counter).invoke(it) }
        return counter.element
    }
}
