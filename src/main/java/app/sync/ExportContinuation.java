/*
 * Resume state for BoardRenderer.export. invokeSuspend saves the resume value, sets label's sign
 * bit and calls export with three nulls and this object; L$0, typed ArchiveTransaction, is not
 * read here.
 */
package app.sync;

import archive.ArchiveTransaction;

import coroutines.Continuation;

public final class ExportContinuation extends Continuation {
    public ArchiveTransaction L$0;
    public Object result;
    public int label;

    public final BoardRenderer owner;

    public ExportContinuation(BoardRenderer boardRenderer, Continuation continuation) {
        super(continuation);
        this.owner = boardRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object export = this.owner.export(null, null, null, this);
        return export;
    }
}
