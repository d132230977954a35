/*
 * Turns a ResultReceiver callback into a resumed coroutine: whatever result code or data arrives,
 * the stored continuation, if any, is resumed with true and then cleared.
 */
package app.ui2;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class ContinuationResultReceiver extends ResultReceiver {
    public ContinuationResultReceiver(Handler handler) {
        super(handler);
    }

    public kotlinx.coroutines.CancellableContinuation<? super Boolean> continuation;

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        kotlinx.coroutines.CancellableContinuation<? super Boolean> continuation = this.continuation;
        if (continuation != null) continuation.resumeWith(true);
        // Cleared so a later result finds nothing to resume and is ignored.
        this.continuation = null;
    }
}
