/*
 * Suspended-call frame for CaptureSuspendLambda.applyBitmap, keeping the view, bitmap, size and
 * pending work across suspension points.
 */
package app.noteeditor;

import android.graphics.Bitmap;

import app.callback.ResultContinuation;
import app.capture.CaptureSuspendLambda;
import appsupport.Benchmark;
import coroutines.Continuation;

public final class BitmapContinuation extends Continuation {
    public CanvasPreviewView state;
    public Bitmap bitmap;
    public Benchmark pending;
    public int width;
    public int height;
    public Object result;
    public int flags;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of flags tells applyBitmap it is being resumed with this frame. It
        // then re-enters with null arguments and reads its saved state from here.
        this.flags |= Integer.MIN_VALUE;
        return CaptureSuspendLambda.applyBitmap(null, null, null, null, 0, false, this);
    }

    public BitmapContinuation(ResultContinuation resultCallback) {
        super(resultCallback);
    }
}
