/*
 * Removes a TextView from a ConstraintLayout overlay in two steps chosen by mode. The mode-0
 * runnable animates the view's alpha to 0 after a 3000 ms delay, and when that ends it runs a
 * mode-1 runnable, which removes the view from the overlay.
 */
package notedetails;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.feature.notedetails.NoteDetailsFragment;

public final class DelayedFadeRunnable implements Runnable {
    public final int mode;
    public final TextView view;
    public final ConstraintLayout container;

    @Override
    public final void run() {
        int i = mode;
        TextView view = this.view;
        ConstraintLayout constraintLayout = this.container;
        // mode 0 fades the view out after a delay, mode 1 removes it from the overlay
        switch (i) {
            case 0:
                hn.x_2[] kPropertyArr = NoteDetailsFragment.delegatedProperties;
                // The end action uses the (layout, view) constructor, which sets mode 1, so the
                // removal runs only after the fade finishes.
                view.animate().alpha(0.0f).setStartDelay(3000L).withEndAction(new DelayedFadeRunnable(constraintLayout, view));
                return;
            default:
                hn.x_2[] kPropertyArr2 = NoteDetailsFragment.delegatedProperties;
                constraintLayout.getOverlay().remove(view);
                return;
        }
    }

    /**
     * The argument order selects the mode: (layout, view) gives 1, and (view, layout) gives 0.
     */
    public DelayedFadeRunnable(ConstraintLayout constraintLayout, TextView textView) {
        mode = 1;
        this.container = constraintLayout;
        this.view = textView;
    }

    public DelayedFadeRunnable(TextView textView, ConstraintLayout constraintLayout) {
        mode = 0;
        this.view = textView;
        this.container = constraintLayout;
    }
}
