/*
 * Resume state for ImageRepository.copyImage: on resume it keeps the incoming value in result, ORs
 * Integer.MIN_VALUE into label and calls copyImage again with itself, returning its result.
 */
package app.sync;

import coroutines.Continuation;

public final class CompareContinuation extends Continuation {
    public Comparable L$0;
    public Object result;
    public int label;
    public final ImageRepository owner;

    public CompareContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.owner = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object c = this.owner.copyImage(null, null, this);
        return c;
    }
}
