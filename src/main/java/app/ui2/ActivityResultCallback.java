/*
 * Adapts an activity result to a Kotlin one-argument function, casting the result by variant:
 * variant 0 passes it on as a Boolean, and every other variant passes it as a Uri.
 */
package app.ui2;

import android.net.Uri;

public final class ActivityResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final int variant;
    public final kotlin.jvm.functions.Function1 callback;

    public ActivityResultCallback(int variant, kotlin.jvm.functions.Function1 callback) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object result) {
        // A result of the wrong runtime type throws ClassCastException here, before the callback
        // runs.
        switch (this.variant) {
            case 0:
                this.callback.invoke((Boolean) result);
                return;
            default:
                this.callback.invoke((Uri) result);
                return;
        }
    }
}
