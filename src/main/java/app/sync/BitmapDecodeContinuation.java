/*
 * Keeps the bitmap and file of a suspended ImageRepository.decodeBitmap call. invokeSuspend
 * records the resumed value in result and re-enters decodeBitmap with this object as its
 * continuation.
 */
package app.sync;

import android.graphics.Bitmap;
import java.io.File;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BitmapDecodeContinuation extends ContinuationImpl {
    public Bitmap bitmap;
    public File file;
    public Object result;
    public int label;
    public final ImageRepository this$0;

    public BitmapDecodeContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit flags a resumed frame, and the lower bits of label are kept as they were.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.decodeBitmap(null, null, this);
    }
}
