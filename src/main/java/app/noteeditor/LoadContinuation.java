/*
 * Suspended-call frame for NoteEditorViewModel.saveNote, holding its text, range and result locals
 * across suspension points, plus the view model to resume on.
 */
package app.noteeditor;

import app.analytics.SharingAnalytics;
import app.geo.TextAlignment;
import coroutines.Continuation;

public final class LoadContinuation extends Continuation {
    public int end, start;
    public String text, title, subtitle;
    public NoteEditorOutput first;
    public SharingAnalytics second;
    public TextAlignment third;

    public Object input;
    public int label;

    public final NoteEditorViewModel owner;

    public LoadContinuation(NoteEditorViewModel noteEditorViewModel, Continuation continuation) {
        super(continuation);
        this.owner = noteEditorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        // Storing the result and setting label's sign bit tells saveNote it is being resumed with
        // this frame. It is then re-entered with a null argument.
        this.label |= Integer.MIN_VALUE;
        return owner.saveNote(null, this);
    }
}
