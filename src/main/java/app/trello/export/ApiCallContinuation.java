/*
 * Resumption frame for TrelloExportViewModel.fetchOrganizationsWithTimeout. It holds the view
 * model and takes the resumed value into result.
 */
package app.trello.export;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.reflect.KProperty;

public final class ApiCallContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final TrelloExportViewModel owner;

    public ApiCallContinuation(TrelloExportViewModel owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit marks a resume. The call's return, possibly COROUTINE_SUSPENDED, is
        // returned unchanged.
        this.label |= Integer.MIN_VALUE;

        KProperty[] properties = TrelloExportViewModel.delegatedProperties;

        return this.owner.fetchOrganizationsWithTimeout(null, this);

    }

}
