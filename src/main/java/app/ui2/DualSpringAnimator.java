package app.ui2;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Two independent springs on one target, each reading and writing through its own errorReporter.
 */
public final class DualSpringAnimator {
    public final SpringAnimator firstAnimator;
    public final SpringAnimator secondAnimator;

    public DualSpringAnimator(Object target, FloatPropertyCompat<Object> errorReporter, FloatPropertyCompat<Object> errorReporter2) {
        this.firstAnimator = new SpringAnimator(target, errorReporter);
        this.secondAnimator = new SpringAnimator(target, errorReporter2);
    }

    /**
     * The first value goes to the first spring and the second value to the second.
     */
    public final void animateTo(float f, float f2) {
        this.firstAnimator.animateTo(f);
        this.secondAnimator.animateTo(f2);
    }
}
