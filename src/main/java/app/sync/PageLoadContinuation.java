/*
 * Keeps the loader, page count and page index of a suspended ImageRepository.loadPage call.
 * invokeSuspend stores the resumed value and re-enters loadPage with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PageLoadContinuation extends ContinuationImpl {
    public final ImageRepository this$0;
    public Object result;
    public int pageCount;
    public ImageLoader loader;
    public int pageIndex;
    public int label;

    public PageLoadContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks resumption, and the other bits of label stay as they were.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.loadPage(null, 0, 0, this);
    }
}
