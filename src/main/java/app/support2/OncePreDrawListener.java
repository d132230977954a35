/*
 * Pre-draw listener that acts once per view: the first onPreDraw clears the stored view,
 * unregisters itself and queues two actions on a main-looper handler. secondAction is posted to
 * the front of the queue and firstAction to the back, so the second runs before the first.
 */
package app.support2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import app.parcel.DrawAction;

import java.util.concurrent.atomic.AtomicReference;

public final class OncePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final DrawAction firstAction;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DrawAction secondAction;
    public final AtomicReference<View> viewRef;

    public OncePreDrawListener(View view, DrawAction firstAction, DrawAction secondAction) {
        this.viewRef = new AtomicReference<>(view);
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public boolean onPreDraw() {
        // getAndSet lets only the first call see the view; later calls, even from other threads,
        // get null and just let drawing proceed.
        View view = this.viewRef.getAndSet(null);
        if (view == null) {
            return true;
        }
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        this.handler.post(this.firstAction);
        this.handler.postAtFrontOfQueue(this.secondAction);
        // Returning true never cancels the current draw.
        return true;
    }
}
