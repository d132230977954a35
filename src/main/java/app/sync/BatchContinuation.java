/*
 * Resume state for a suspended ImageLoader.loadBitmap call: invokeSuspend keeps the value it is
 * resumed with, sets label's sign bit and calls loadBitmap again with this object.
 */
package app.sync;

import coroutines.Continuation;

public final class BatchContinuation extends Continuation {
    public Object result;
    public int label;

    public final ImageLoader owner;

    public BatchContinuation(ImageLoader imageLoader, Continuation continuation) {
        super(continuation);
        this.owner = imageLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object loadBitmap = this.owner.loadBitmap(null, false, 0, 0, this);

        return loadBitmap;
    }
}
