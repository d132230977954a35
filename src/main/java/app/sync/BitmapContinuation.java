/*
 * Holds the state of a suspended ImageRepository.processBitmap call, including source, bitmap and
 * key. invokeSuspend stores the resumed value and calls processBitmap again with this object.
 */
package app.sync;

import android.graphics.Bitmap;
import app.geo.NoteId;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BitmapContinuation extends ContinuationImpl {
    public final ImageRepository this$0;
    public NoteId source;
    public Object result;
    public Bitmap bitmap;
    public Object key;
    public int label;

    public BitmapContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag this frame as being resumed and leaves the lower bits of label
        // unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.processBitmap(null, null, this);
    }
}
