package app.ui2;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class ContinuationResultReceiver extends ResultReceiver {
    public ContinuationResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Set before the result arrives; cleared after use so a second result resumes nothing.
     */
    public up.k_2 continuation;

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        up.k_2 continuation = this.continuation;
        // Every result code resumes with true; resultData is ignored.
        if (continuation != null) continuation.resumeWith(true);
        this.continuation = null;
    }
}
