/*
 * Packs eight single-argument coroutine bodies into one class, chosen by caseIndex; none of them
 * suspends, and each checks or transforms its argument. invoke calls create to make a copy that
 * has the same index and the new argument. It then runs invokeSuspend on that copy, which switches
 * on the index again to cast the argument and compute the answer. Callers must pass the argument
 * type that matches the index, or the cast in invoke throws ClassCastException. Any index above 6
 * behaves as case 7.
 */
package app.ui2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import app.sync2.SyncEvent;
import app.board3.FlowOperator;

public final class ObserverCoroutine extends sm.i_2 implements an.p_2 {
    /**
     * Set by create on the fresh copy and read by that copy's invokeSuspend; the instance that
     * called create keeps its own value unset.
     */
    public Object argument;

    public ObserverCoroutine(int arity, qm.d_2 completion, int caseIndex) {
        super(arity, completion);
        this.caseIndex = caseIndex;
    }

    /**
     * Picks the body that runs; create keeps it in the copy, except that any value above 6 becomes
     * 7.
     */
    public final int caseIndex;

    @Override
    public qm.d_2 create(Object value, qm.d_2 completion) {
        switch (caseIndex) {
            case 0:
                ObserverCoroutine coroutine = new ObserverCoroutine(2, completion, 0);
                coroutine.argument = value;
                return coroutine;
            case 1:
                ObserverCoroutine coroutine0 = new ObserverCoroutine(2, completion, 1);
                coroutine0.argument = value;
                return coroutine0;
            case 2:
                ObserverCoroutine coroutine1 = new ObserverCoroutine(2, completion, 2);
                coroutine1.argument = value;
                return coroutine1;
            case 3:
                ObserverCoroutine coroutine2 = new ObserverCoroutine(2, completion, 3);
                coroutine2.argument = value;
                return coroutine2;
            case 4:
                ObserverCoroutine coroutine3 = new ObserverCoroutine(2, completion, 4);
                coroutine3.argument = value;
                return coroutine3;
            case 5:
                ObserverCoroutine coroutine4 = new ObserverCoroutine(2, completion, 5);
                coroutine4.argument = value;
                return coroutine4;
            case 6:
                ObserverCoroutine coroutine5 = new ObserverCoroutine(2, completion, 6);
                coroutine5.argument = value;
                return coroutine5;
            default:
                ObserverCoroutine coroutine6 = new ObserverCoroutine(2, completion, 7);
                coroutine6.argument = value;
                return coroutine6;
        }
    }

    @Override
    public Object invoke(Object input, Object continuation) {
        switch (caseIndex) {
            case 0:
                // Every call builds a new copy, so a shared instance carries no argument from one
                // invocation to the next.
                return ((ObserverCoroutine) create((LifecycleOwner) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            case 1:
                return ((ObserverCoroutine) create((List<? extends Object>) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            case 2:
                return ((ObserverCoroutine) create((i0.k1_2) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            case 3:
                return ((ObserverCoroutine) create((Lifecycle.State) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            case 4:
                return ((ObserverCoroutine) create((SyncEvent) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            case 5:
                return ((ObserverCoroutine) create((String) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            case 6:
                return ((ObserverCoroutine) create((xp.i1_2) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
            default:
                return ((ObserverCoroutine) create((i5.y_2) input, (qm.d_2) continuation)).invokeSuspend(mm.n_2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (caseIndex) {
            case 0:
                rm.a_2 coroutineSuspended = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                LifecycleOwner owner = (LifecycleOwner) this.argument;
                // True until the owner's lifecycle reaches DESTROYED; for example, STARTED gives
                // true.
                return owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            case 1:
                rm.a_2 coroutineSuspendedList = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                List results = (List<? extends Object>) this.argument;
                // Returns a new FlowOperator over the received list.
                return new FlowOperator(4, (List<? extends Object>) results);
            case 2:
                rm.a_2 coroutineSuspended0 = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                i0.k1_2 state = (i0.k1_2) this.argument;
                // True only for the ShutDown constant.
                return state == i0.k1_2.ShutDown ? true : false;
            case 3:
                rm.a_2 coroutineSuspended1 = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                Lifecycle.State lifecycleState = (Lifecycle.State) this.argument;
                // True for CREATED, STARTED and RESUMED; false for DESTROYED and INITIALIZED,
                // which come before CREATED in the enum order.
                return lifecycleState.compareTo(Lifecycle.State.CREATED) >= 0;
            case 4:
                rm.a_2 coroutineSuspended2 = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                SyncEvent event = (SyncEvent) this.argument;
                // XOR with true negates the test, so the result is true for any event that is not
                // a SyncFailure, null included.
                return (event instanceof app.sync2.SyncFailure ? true : false) ^ true;
            case 5:
                rm.a_2 coroutineSuspended3 = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                String text = (String) this.argument;
                return mm.n_2.a;
            case 6:
                rm.a_2 coroutineSuspended4 = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                xp.i1_2 command = (xp.i1_2) this.argument;
                // True for every command except START, and also for null.
                return command != xp.i1_2.START ? true : false;
            default:
                rm.a_2 coroutineSuspended5 = rm.a_2.COROUTINE_SUSPENDED;
                hn.j0_2.M(result);
                i5.y_2 snapshot = (i5.y_2) this.argument;
                // Short-circuits to false when the snapshot or its b field is null, so a() is only
                // called on a non-null b.
                return snapshot != null && snapshot.b != null && snapshot.b.a();
        }
    }
}
