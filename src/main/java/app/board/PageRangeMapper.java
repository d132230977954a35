/*
 * Three-argument suspend lambda that turns a MiroExportSummary and a start offset into an
 * ExportSummary. invoke builds a fresh instance bound to the caller's continuation, stores both
 * inputs in its fields, and runs invokeSuspend at once. invokeSuspend never suspends and returns
 * the summary directly.
 */
package app.board;

import app.notes2.MiroExportSummary;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

public final class PageRangeMapper extends SuspendLambda implements Function3 {

    public MiroExportSummary range;

    public long start;

    public PageRangeMapper(int arity, Continuation continuation) {

        super(arity, continuation);

    }

    @Override  // kotlin.jvm.functions.Function3
    public final Object invoke(Object summary, Object object1, Object object2) {

        // Each call gets its own instance, so range and start are never shared between
        // invocations.
        PageRangeMapper mapper =

                new PageRangeMapper(3, (Continuation) object2);

        mapper.range = (MiroExportSummary) summary;

        mapper.start = ((Number) object1).longValue();

        return mapper.invokeSuspend(Unit.INSTANCE);

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);

        MiroExportSummary miroExportSummary = this.range;

        long startValue = this.start;

        // A null summary yields null. Otherwise the last argument is total minus start: for
        // example, total 10 and start 4 give start 4 and remainder 6.
        return miroExportSummary == null ? null :

                new ExportSummary(miroExportSummary.id, miroExportSummary.title, miroExportSummary.state, startValue, miroExportSummary.total - startValue);

    }

}
