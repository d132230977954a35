/*
 * Global-layout listener that, on its first layout callback, detaches both the paired
 * OneShotDrawListener and itself from the view's ViewTreeObserver; OneShotDrawListener registers
 * it from onDraw.
 */
package app.support2;

import android.view.View;
import android.view.ViewTreeObserver;

public final class GlobalLayoutRemover implements ViewTreeObserver.OnGlobalLayoutListener {
    public final OneShotDrawListener drawListener;
    public final View view;

    public GlobalLayoutRemover(OneShotDrawListener oneShotDrawListener, View view) {
        this.drawListener = oneShotDrawListener;
        this.view = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // Draw listeners cannot be removed from inside onDraw, so it is done here.
        this.view.getViewTreeObserver().removeOnDrawListener(this.drawListener);
        // Removing itself keeps it from running again on later layouts.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
