/*
 * Resume state for SimpleUriSource.loadBitmap, held in the source field. invokeSuspend stores the
 * resume value, sets label's sign bit and re-enters loadBitmap with null and itself.
 */
package app.sync;

import coroutines.Continuation;

public final class FrameContinuation extends Continuation {
    public final SimpleUriSource source;
    public Object result;
    public int label;

    public FrameContinuation(SimpleUriSource simpleUriSource, Continuation continuation) {
        super(continuation);
        this.source = simpleUriSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object loadBitmap = this.source.loadBitmap(null, this);
        return loadBitmap;
    }
}
