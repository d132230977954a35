/*
 * Bridges PixelCopy's completion callback to a coroutine: a copy result resumes the held
 * continuation with the target bitmap or with null.
 */
package app.animation2;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import kotlinx.coroutines.CancellableContinuation;

public final class PixelCopyContinuation implements PixelCopy.OnPixelCopyFinishedListener {
    public final CancellableContinuation continuation;
    public final Bitmap bitmap;

    public PixelCopyContinuation(CancellableContinuation continuation, Bitmap bitmap) {
        this.continuation = continuation;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int result) {
        // Result 0 is PixelCopy.SUCCESS; any other code resumes with null instead of the bitmap.
        if (result == 0) {
            this.continuation.resumeWith(this.bitmap);
        } else {
            this.continuation.resumeWith(null);
        }
    }
}
