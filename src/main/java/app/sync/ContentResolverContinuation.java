/*
 * Resume state for UriImageSource.loadBitmap. invokeSuspend records the resume value, sets label's
 * top bit while keeping its low bits, and passes itself back into loadBitmap, returning that
 * call's result; L$0 is not read here.
 */
package app.sync;

import android.content.ContentResolver;

import coroutines.Continuation;

public final class ContentResolverContinuation extends Continuation {
    public final UriImageSource owner;
    public ContentResolver L$0;
    public Object result;
    public int label;

    public ContentResolverContinuation(UriImageSource uriImageSource, Continuation continuation) {
        super(continuation);
        this.owner = uriImageSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadBitmap(null, this);
    }
}
