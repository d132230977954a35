package app.ui2;

import android.net.Uri;

/**
 * Variant 0 expects a Boolean result; every other variant expects a Uri.
 */
public final class ActivityResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final int variant;
    public final kotlin.jvm.functions.Function1 callback;

    public ActivityResultCallback(int i, kotlin.jvm.functions.Function1 function1) {
        this.variant = i;
        this.callback = function1;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.variant) {
            case 0:
                // The cast throws ClassCastException if the result type does not match the
                // variant.
                this.callback.invoke((Boolean) obj);
                return;
            default:
                this.callback.invoke((Uri) obj);
                return;
        }
    }
}
