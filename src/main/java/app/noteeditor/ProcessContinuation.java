/*
 * Suspended-call frame for NoteEditorViewModel.saveImages2. It carries a note id, resource id, tag
 * id and archive transaction across suspension points.
 */
package app.noteeditor;

import app.geo.NoteId;
import app.geo.ResourceId;
import app.geo.TagId;
import archive.ArchiveTransaction;
import coroutines.Continuation;

public final class ProcessContinuation extends Continuation {
    public NoteId first;
    public ResourceId second;
    public TagId third;
    public ArchiveTransaction fourth;
    public Object input;
    public int label;

    public final NoteEditorViewModel processor;

    public ProcessContinuation(NoteEditorViewModel noteEditorViewModel, Continuation continuation) {
        super(continuation);
        this.processor = noteEditorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        // Resuming sets label's sign bit and re-enters saveImages2 with null arguments.
        // saveImages2 then reads its saved locals from this frame instead.
        this.label |= Integer.MIN_VALUE;
        return NoteEditorViewModel.saveImages2(this.processor, null, null, null, null, this);
    }
}
