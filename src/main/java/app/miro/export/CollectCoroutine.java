/*
 * A suspend lambda with two behaviours, chosen by kind, that work on a MiroSelectTeamFragment.
 * Kind 0 collects the view model's boardSummary flow into a kind-1 ExportCollector, which binds
 * each emitted summary to the screen. Any other kind renders the fragment's current exportState
 * once through updateUiState. The label field records the resume point: 0 on the first run and 1
 * after the single suspension.
 */
package app.miro.export;

import an.Function2;

import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment;

import hn.Extensions;

import app.ui.list.DetailScreenBinding;

import mm.Unit;

import app.callback.Continuation;

import rm.CoroutineSingletons;

import sm.SuspendLambda;

import up.CoroutineScope;

import xp.ReadonlyFlow;

public final class CollectCoroutine extends SuspendLambda implements Function2 {
    /**
     * Resume point of the state machine, set to 1 just before the suspending call so a later
     * resume takes the other branch.
     */
    public int label;
    /**
     * 0 selects flow collection, and any other value selects a single UI update.
     */
    public final int kind;
    public final MiroSelectTeamFragment fragment;

    public CollectCoroutine(MiroSelectTeamFragment fragment, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance that carries the fragment and kind but starts with
        // label 0; any kind other than 0 becomes 1 in the copy.
        switch (this.kind) {
            case 0:
                return new CollectCoroutine(this.fragment, continuation, 0);
            default:
                return new CollectCoroutine(this.fragment, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (this.kind) {
            case 0:
                // Both branches are identical: a new instance is created and run from its first
                // step with Unit as the initial result.
                return ((CollectCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CollectCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result = Unit.INSTANCE;
        MiroSelectTeamFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                {
                    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    int label = this.label;
                    // A nonzero label means this call is a resume after the suspension; any label
                    // other than 1 is rejected.
                    if (label != 0) {
                        if (label != 1) {
                            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                        }
                        Extensions.throwOnFailure(obj);
                    } else {
                        Extensions.throwOnFailure(obj);
                        ReadonlyFlow boardSummary = fragment.getViewModel().boardSummary;
                        ExportCollector exportCollector = new ExportCollector(fragment, 1);
                        this.label = 1;
                        // Collecting never completes, so the coroutine stays suspended
                        boardSummary.flow.collect(exportCollector, this);
                        // Kind 0 reports suspended whatever collect returned, so the caller treats
                        // the collection as still running.
                        result = coroutineSuspended;
                    }
                    return result;
                }
            default:
                {
                    CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    int label = this.label;
                    if (label != 0) {
                        if (label != 1) {
                            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                        }
                        Extensions.throwOnFailure(obj);
                    } else {
                        Extensions.throwOnFailure(obj);
                        DetailScreenBinding binding = fragment.getBinding();
                        ExportState exportState = fragment.exportState;
                        this.label = 1;
                        // The result stays Unit unless updateUiState itself suspends, in which
                        // case suspended is passed up.
                        if (MiroSelectTeamFragment.updateUiState(fragment, binding, exportState, this) == coroutineSuspended) {
                            result = coroutineSuspended;
                        }
                    }
                    return result;
                }
        }
    }
}
