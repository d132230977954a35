/*
 * Carries the bitmap of a suspended ImageRepository.writeBitmap call across suspension.
 * invokeSuspend saves the delivered value and calls writeBitmap again with this object.
 */
package app.sync;

import android.graphics.Bitmap;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BitmapWriteContinuation extends ContinuationImpl {
    public Bitmap bitmap;
    public final ImageRepository this$0;
    public Object result;
    public int label;

    public BitmapWriteContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark resumption and keeps the other bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.writeBitmap(null, null, this);
    }
}
