/*
 * Resume state for ImageLoader.loadImage. invokeSuspend stores the resume value, sets label's sign
 * bit and calls loadImage with null, false, two zeros and this object, returning its result.
 */
package app.sync;

import coroutines.Continuation;

public final class MeasureContinuation extends Continuation {
    public Object result;
    public int label;


    public final ImageLoader owner;

    public MeasureContinuation(ImageLoader imageLoader, Continuation continuation) {
        super(continuation);
        this.owner = imageLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object loadImage = this.owner.loadImage(null, false, 0, 0, this);
        return loadImage;
    }
}
