/*
 * Draw listener that runs its action once: the first onDraw takes the view out of the atomic
 * reference, hands removal of this listener to a GlobalLayoutRemover, and posts the action to the
 * front of the main-looper queue.
 */
package app.support2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import app.parcel.DrawAction;

import java.util.concurrent.atomic.AtomicReference;

public final class OneShotDrawListener implements ViewTreeObserver.OnDrawListener {
    public final DrawAction action;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AtomicReference<View> viewRef;

    public OneShotDrawListener(View view, DrawAction action) {
        this.viewRef = new AtomicReference<>(view);
        this.action = action;
    }

    @Override
    public void onDraw() {
        // Later draws before removal find null here and do nothing.
        View view = this.viewRef.getAndSet(null);
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutRemover(this, view));
            this.handler.postAtFrontOfQueue(this.action);
        }
    }
}
