/*
 * Resume state for NoteRepository.refreshSearchIndex. invokeSuspend stores the resume value, sets
 * label's sign bit and calls refreshSearchIndex with null and itself; the Set field L$0 is not
 * read here.
 */
package app.sync;

import java.util.Set;

import coroutines.Continuation;

public final class SetContinuation extends Continuation {
    public Set L$0;
    public Object result;
    public int label;

    public final NoteRepository owner;

    public SetContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object refreshSearchIndex = this.owner.refreshSearchIndex(null, this);

        return refreshSearchIndex;
    }
}
