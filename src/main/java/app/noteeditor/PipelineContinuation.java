/*
 * Suspended-call frame for NoteEditorViewModel.logData, keeping the resumed value and the state
 * label.
 */
package app.noteeditor;

import coroutines.Continuation;

public final class PipelineContinuation extends Continuation {
    public final NoteEditorViewModel processor;
    public Object result;
    public int label;

    public PipelineContinuation(NoteEditorViewModel noteEditorViewModel, Continuation continuation) {
        super(continuation);
        this.processor = noteEditorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting label's sign bit before re-entering logData with this frame tells it the call is
        // a resumption, not a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.processor.logData(this);
    }
}
