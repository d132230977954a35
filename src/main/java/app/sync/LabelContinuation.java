/*
 * Resume state for NoteRepository.renameBoard. invokeSuspend keeps the resume value, sets label's
 * sign bit and calls renameBoard with two nulls and itself; its String and ItemId fields are not
 * read here.
 */
package app.sync;

import app.geo.ItemId;

import coroutines.Continuation;

public final class LabelContinuation extends Continuation {
    public String L$0;
    public ItemId L$1;
    public Object result;
    public int label;

    public final NoteRepository owner;

    public LabelContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object renameBoard = this.owner.renameBoard(null, null, this);
        return renameBoard;
    }
}
