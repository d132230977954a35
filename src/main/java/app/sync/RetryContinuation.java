/*
 * Resume state for ImageRepository.exists. invokeSuspend stores the resume value, sets label's
 * sign bit and calls exists with null and this object, handing back its result.
 */
package app.sync;

import coroutines.Continuation;

public final class RetryContinuation extends Continuation {

    public Object result;
    public int label;
    public final ImageRepository owner;

    public RetryContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.owner = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object roomDirectory = this.owner.exists(null, this);

        return roomDirectory;
    }
}
