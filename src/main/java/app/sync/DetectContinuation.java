/*
 * Resume state for ImageLoader.loadCaptureImage. invokeSuspend stores the resume value, sets
 * label's top bit and re-enters loadCaptureImage with null and this object, returning what it
 * returns.
 */
package app.sync;

import coroutines.Continuation;

public final class DetectContinuation extends Continuation {

    public Object result;
    public int label;

    public final ImageLoader owner;

    public DetectContinuation(ImageLoader imageLoader, Continuation continuation) {
        super(continuation);
        this.owner = imageLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object loadCaptureImage = this.owner.loadCaptureImage(null, this);

        return loadCaptureImage;
    }
}
