/*
 * Hides one TextView of a SpringStackView in two phases chosen by step. Step 0 decrements the
 * parent's visibleCount. If the count reaches zero, it fades out the whole parent. Otherwise it
 * fades out just this view and schedules a step-1 runnable as the fade's end action. Any other
 * step removes the view from the parent.
 */
package app.animation;

import android.widget.TextView;

import androidx.activity.d_2;

public final class HideViewRunnable implements Runnable {
    public final int step;
    public final SpringStackView parent;
    public final TextView view;

    public HideViewRunnable(SpringStackView parent, TextView v, int step) {
        this.step = step;
        this.parent = parent;
        this.view = v;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                SpringStackView springStackView = this.parent;
                int remaining = springStackView.visibleCount - 1;
                springStackView.visibleCount = remaining;
                // When this was the last visible item, animating is cleared and only the parent
                // fades. This view itself is neither faded nor removed on this path.
                if (remaining == 0) {
                    springStackView.animating = false;
                    springStackView.animate().alpha(0.0f).withEndAction(new d_2(19, springStackView));
                    return;
                } else {
                    TextView textView = this.view;
                    // Step 1 runs after the fade-out and detaches the view.
                    textView.animate().alpha(0.0f).withEndAction(new HideViewRunnable(springStackView, textView, 1));
                    return;
                }
            default:
                // Reached after the view's fade-out ends, so the view is detached only once it is
                // invisible.
                this.parent.removeView(this.view);
                return;
        }
    }
}
