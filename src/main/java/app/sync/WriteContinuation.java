/*
 * Resume state for NoteRepository.fetchBoard. invokeSuspend records the resume value, sets label's
 * sign bit and calls fetchBoard with null and this object; the ItemId field L$0 is not read here.
 */
package app.sync;

import app.geo.ItemId;

import coroutines.Continuation;

public final class WriteContinuation extends Continuation {
    public ItemId L$0;
    public Object result;
    public int label;

    public final NoteRepository owner;

    public WriteContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object fetchBoard = this.owner.fetchBoard(null, this);
        return fetchBoard;
    }
}
