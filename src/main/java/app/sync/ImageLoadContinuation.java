/*
 * Holds the ImageLoader stage of a suspended ImageRepository.loadImage call. invokeSuspend stores
 * the resumed value and calls loadImage again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImageLoadContinuation extends ContinuationImpl {
    public final ImageRepository this$0;
    public Object result;
    public ImageLoader stage;
    public int label;

    public ImageLoadContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark a resumed frame and keeps the other bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.loadImage(null, this);
    }
}
