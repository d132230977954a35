/*
 * Resume state for NoteRepository.fetchNote. invokeSuspend records the resume value, sets label's
 * sign bit and calls fetchNote with null and itself; the SyncId field L$0 is not read here.
 */
package app.sync;

import app.geo.SyncId;

import coroutines.Continuation;

public final class ObserveContinuation extends Continuation {
    public SyncId L$0;
    public Object result;
    public int label;

    public final NoteRepository owner;

    public ObserveContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object fetchNote = this.owner.fetchNote(null, this);
        return fetchNote;
    }
}
