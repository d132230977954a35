/*
 * Resumption frame for TrelloExportViewModel.loadExportItems. It keeps a String in text across the
 * suspension and the resumed value in result.
 */
package app.trello.export;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StringContinuation extends ContinuationImpl {

    public Object result;

    public String text;

    public int label;

    public final TrelloExportViewModel owner;

    public StringContinuation(TrelloExportViewModel owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit marks a resume before the static loadExportItems is re-entered with the
        // view model.
        this.label |= Integer.MIN_VALUE;

        return TrelloExportViewModel.loadExportItems(this.owner, this);

    }

}
