/*
 * Resume state for NoteRepository.runWithLock. invokeSuspend stores the resume value, sets label's
 * sign bit and calls runWithLock with three nulls and this object; the Object, DrawModeFill and
 * MultiTaskCoroutine fields are not read here.
 */
package app.sync;

import app.capture.MultiTaskCoroutine;

import coroutines.Continuation;

public final class UpdateContinuation extends Continuation {
    public Object L$0;
    public DrawModeFill L$1;
    public MultiTaskCoroutine L$2;
    public Object result;
    public int label;
    public final NoteRepository owner;

    public UpdateContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        Object runWithLock = this.owner.runWithLock(null,
                null, null, this);

        return runWithLock;
    }
}
