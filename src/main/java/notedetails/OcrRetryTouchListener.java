/*
 * When the finger lifts, undoes the label shown by OcrRetryLongClickListener. If the Boolean tag
 * under key 123456789 is true, it resets the tag and runs a 250 ms animator from 255 to 0 after a
 * 500 ms delay. That animator feeds TextColorAnimatorListener in mode 0 and reports to
 * AnimationCallbacks in mode 2. Every path returns false, so touch events are never consumed and
 * click and long-click handling still receive them.
 */
package notedetails;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import app.ui2.AnimationCallbacks;

public final class OcrRetryTouchListener implements View.OnTouchListener {
    public final MaterialButton retryButton;
    public final ConstraintLayout layout;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Other actions than the lift of the finger are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // the tag under this key marks whether the retry label is shown
            Object tag = view.getTag(123456789);
            Boolean labelShown = null;
            if (tag instanceof Boolean) {
                labelShown = (Boolean) tag;
            }
            if (labelShown == null ? false : labelShown) {
                // Clearing the tag first lets a new long press show the label again before this
                // fade-out ends.
                view.setTag(123456789, Boolean.FALSE);
                ValueAnimator fadeOut = ValueAnimator.ofInt(255, 0);
                fadeOut.setDuration(250L);
                fadeOut.setStartDelay(500L);
                fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeOut.addUpdateListener(new TextColorAnimatorListener(retryButton, 0));
                fadeOut.addListener(new AnimationCallbacks(layout, 2, retryButton));
                fadeOut.start();
                return false;
            }
            return false;
        }
        return false;
    }

    public OcrRetryTouchListener(ConstraintLayout constraintLayout, MaterialButton materialButton) {
        retryButton = materialButton;
        layout = constraintLayout;
    }
}
