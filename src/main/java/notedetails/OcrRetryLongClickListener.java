/*
 * On a long press, widens a MaterialButton to fit a retry label and animates that label in, at
 * most once until the label is cleared. A Boolean view tag under key 123456789 records that the
 * label is shown. OcrRetryTouchListener resets the same tag to false, so both listeners must use
 * the same key. An AutoTransition on the ConstraintLayout animates the width change, and a
 * ValueAnimator drives the text colour.
 */
package notedetails;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionSet;

import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButton;
import com.quaranix.postit.R;

public final class OcrRetryLongClickListener implements View.OnLongClickListener {
    public final ConstraintLayout layout;
    public final MaterialButton retryButton;

    @Override
    public final boolean onLongClick(View view) {
        // the tag under this key marks whether the retry label is already shown
        Object tag = view.getTag(123456789);
        Boolean labelShown = null;
        if (tag instanceof Boolean) {
            labelShown = (Boolean) tag;
        }
        // A missing or non-Boolean tag counts as not shown; when the label is already shown,
        // returning false leaves the long press unconsumed.
        if (labelShown == null ? false : labelShown) {
            return false;
        }
        view.setTag(123456789, Boolean.TRUE);
        TransitionSet transitionSet = new AutoTransition();
        transitionSet.setDuration(500L);
        // The transition must begin before the text and width change so that it animates them over
        // 500 ms.
        TransitionManager.beginDelayedTransition(layout, transitionSet);
        retryButton.setText(retryButton.getContext().getString(R.string.notedetails_performOcr_retry));
        ViewGroup.LayoutParams layoutParams = retryButton.getLayoutParams();
        // Wrap content lets the button grow to fit the retry label.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        retryButton.setLayoutParams(layoutParams);
        // The text starts transparent, and the animator then feeds values from 0 to 255 to
        // TextColorAnimatorListener in mode 1. It starts after a 500 ms delay, matching the layout
        // transition, and runs for 500 ms.
        retryButton.setTextColor(Color.TRANSPARENT);
        ValueAnimator fadeIn = ValueAnimator.ofInt(0, 255);
        fadeIn.setDuration(500L);
        fadeIn.setStartDelay(500L);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.addUpdateListener(new TextColorAnimatorListener(retryButton, 1));
        fadeIn.start();
        return true;
    }

    public OcrRetryLongClickListener(ConstraintLayout constraintLayout, MaterialButton materialButton) {
        this.layout = constraintLayout;
        this.retryButton = materialButton;
    }
}
