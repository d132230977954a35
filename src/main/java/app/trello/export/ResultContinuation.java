/*
 * Resumption frame for TrelloExportViewModel.getLastUsedOrganizationId, taking the resumed value
 * into result.
 */
package app.trello.export;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TrelloExportViewModel owner;

    public ResultContinuation(TrelloExportViewModel owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Setting label's sign bit marks a resumption. The call's return, possibly
        // COROUTINE_SUSPENDED, goes straight back.
        this.label |= Integer.MIN_VALUE;

        return this.owner.getLastUsedOrganizationId(this);

    }

}
