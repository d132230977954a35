package app.ui2;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Two independent springs on one target, each reading and writing through its own errorReporter.
 */
public final class DualSpringAnimator {
    public final SpringAnimator first;
    public final SpringAnimator second;

    public DualSpringAnimator(Object target, FloatPropertyCompat<?> errorReporter, FloatPropertyCompat<?> errorReporter2) {
        this.first = new SpringAnimator(target, errorReporter);
        this.second = new SpringAnimator(target, errorReporter2);
    }

    /**
     * The first value goes to the first spring and the second value to the second.
     */
    public final void animateTo(float f, float f2) {
        this.first.animateTo(f);
        this.second.animateTo(f2);
    }
}
