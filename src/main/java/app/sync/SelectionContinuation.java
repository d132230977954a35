/*
 * Resume state for NoteRepository.selectNotesInRegion. invokeSuspend stores the resume value, sets
 * label's sign bit and calls that method with two nulls and this object; the ItemId, DrawModeFill
 * and Mutex fields are not read here.
 */
package app.sync;

import app.geo.ItemId;

import locks.Mutex;

import coroutines.Continuation;

public final class SelectionContinuation extends Continuation {
    public ItemId L$0;
    public DrawModeFill L$1;
    public Mutex L$2;
    public Object result;
    public int label;

    public final NoteRepository owner;

    public SelectionContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.selectNotesInRegion(null, null, this);
    }
}
