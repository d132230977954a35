/*
 * Suspend lambda that takes an int, a Unit and a continuation and returns the int plus one. Each
 * invoke builds a fresh instance with the same mode, stores the int in count and runs the body
 * right away. Mode 0 and every other mode follow the same steps.
 */
package app.export2;

import an.Function3;

import hn.j0_2;

import mm.Unit;

import app.callback.Continuation;

import rm.CoroutineSingletons;

import sm.SuspendLambda;

public final class IncrementSuspend extends SuspendLambda implements Function3 {
    public int count;
    public final int mode;

    /**
     * The first argument goes to SuspendLambda as the lambda's arity (3 for every instance built
     * here), and the third picks the branch.
     */
    public IncrementSuspend(int i, Continuation continuation, int i2) {
        super(i, continuation);
        this.mode = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.mode) {
            case 0:
                // Example: invoke(4, Unit.INSTANCE, cont) stores 4 in count and returns an Integer
                // of 5 without suspending.
                int intValue = ((Number) obj).intValue();
                Unit unit = (Unit) obj2;
                Continuation continuation = (Continuation) obj3;
                IncrementSuspend incrementSuspend = new IncrementSuspend(3, continuation, 0);
                incrementSuspend.count = intValue;
                return incrementSuspend.invokeSuspend(Unit.INSTANCE);
            default:
                int intValue2 = ((Number) obj).intValue();
                Unit unit2 = (Unit) obj2;
                Continuation continuation2 = (Continuation) obj3;
                IncrementSuspend incrementSuspend2 = new IncrementSuspend(3, continuation2, 1);
                incrementSuspend2.count = intValue2;
                return incrementSuspend2.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.mode) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                j0_2.M(obj);
                // The addition is plain int arithmetic, so a count of Integer.MAX_VALUE wraps to
                // Integer.MIN_VALUE.
                return new Integer(this.count + 1);
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                j0_2.M(obj);
                return new Integer(this.count + 1);
        }
    }
}
