/*
 * Wraps a one-argument block as a two-argument suspend lambda. invoke binds the incoming receiver
 * and continuation into a fresh copy through create, then runs that copy's invokeSuspend with
 * Unit, which calls the block on the bound value. The kind field chooses the result: kind 0 treats
 * the value as a FlowCollector and returns Unit, and any other kind returns whatever the block
 * returns.
 */
package app.datastore;

import app.callback.ResultContinuation;
import app.flow2.FlowCollector;
import app.util2.ResultKt;

import callbacks.Function1;
import callbacks.Function2;

import coroutines.SuspendLambda;

import intrinsics.CoroutineSingletons;

import results.Unit;

/**
 * Suspend lambda that passes its received value to a block; kind 0 returns Unit, any other
 * kind returns the block's result.
 */
public final class CoroutineLambda extends SuspendLambda implements Function2 {
    /**
     * Receiver bound by create on a fresh copy; invoke never writes it on the instance it is
     * called on.
     */
    public Object value;
    public final int kind;
    public final Function1 block;

    public CoroutineLambda(Function1 block, ResultContinuation resultContinuation, int kind) {
        super(2, resultContinuation);
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final ResultContinuation create(Object value, ResultContinuation resultContinuation) {
        switch (this.kind) {
            case 0: {
                CoroutineLambda coroutineLambda = new CoroutineLambda(this.block, resultContinuation, 0);
                coroutineLambda.value = value;
                return coroutineLambda;
            }
            default: {
                // Any nonzero kind is stored as 1 in the copy, so a kind-5 lambda yields kind-1
                // copies; behaviour stays the same because only kind 0 is singled out.
                CoroutineLambda coroutineLambda = new CoroutineLambda(this.block, resultContinuation, 1);
                coroutineLambda.value = value;
                return coroutineLambda;
            }
        }
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        switch (this.kind) {
            case 0: {
                // The receiver is cast to FlowCollector before create, so kind 0 rejects any other
                // non-null receiver with ClassCastException.
                CoroutineLambda coroutineLambda = (CoroutineLambda) create((FlowCollector) receiver, (ResultContinuation) continuation);
                Unit unit = Unit.INSTANCE;
                coroutineLambda.invokeSuspend(unit);
                return unit;
            }
            default:
                return ((CoroutineLambda) create(receiver, (ResultContinuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwIfFailure(result);
                this.block.invoke((FlowCollector) this.value);
                return Unit.INSTANCE;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwIfFailure(result);
                return this.block.invoke(this.value);
            }
        }
    }
}
