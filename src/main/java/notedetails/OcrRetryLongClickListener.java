package notedetails;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionSet;

import androidx.transition.TransitionManager;

import com.google.android.material.button.MaterialButton;
import com.quaranix.postit.R;

/**
 * Long press swaps the retry button to a widening labeled state, fading its text in once the
 * layout transition has run.
 */
public final class OcrRetryLongClickListener implements View.OnLongClickListener {
    public final ConstraintLayout layout;
    public final MaterialButton retryButton;

    @Override
    public final boolean onLongClick(View view) {
        // the tag under this key marks whether the retry label is already shown
        Object tag = view.getTag(123456789);
        Boolean bool = null;
        if (tag instanceof Boolean) {
            bool = (Boolean) tag;
        }
        // A repeated long press while the label is already shown does nothing and returns false so
        // other handlers may react.
        if (bool == null ? false : bool) {
            return false;
        }
        view.setTag(123456789, Boolean.TRUE);
        TransitionSet transitionSet = new AutoTransition();
        transitionSet.setDuration(500L);
        // Animates the width change of the button inside the layout.
        TransitionManager.beginDelayedTransition(layout, transitionSet);
        MaterialButton materialButton = retryButton;
        materialButton.setText(materialButton.getContext().getString(R.string.notedetails_performOcr_retry));
        ViewGroup.LayoutParams layoutParams = materialButton.getLayoutParams();
        // -2 is wrap content, letting the button grow to fit the retry label.
        layoutParams.width = -2;
        materialButton.setLayoutParams(layoutParams);
        // Text starts fully transparent so the animator below can fade it in.
        materialButton.setTextColor(0);
        ValueAnimator ofInt = ValueAnimator.ofInt(0, 255);
        ofInt.setDuration(500L);
        // The 500 ms delay matches the transition, so the text appears after the button has
        // widened.
        ofInt.setStartDelay(500L);
        ofInt.setInterpolator(new AccelerateDecelerateInterpolator());
        ofInt.addUpdateListener(new TextColorAnimatorListener(materialButton, 1));
        ofInt.start();
        // Consuming the event stops a normal click from firing after the long press.
        return true;
    }

    public OcrRetryLongClickListener(ConstraintLayout constraintLayout, MaterialButton materialButton) {
        this.layout = constraintLayout;
        this.retryButton = materialButton;
    }
}
