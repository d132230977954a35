package app.ui2;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Two independent springs on one target, each reading and writing through its own property.
 */
public final class DualSpringAnimator {
    public final SpringAnimator first;
    public final SpringAnimator second;

    public DualSpringAnimator(Object target, FloatPropertyCompat<?> firstProperty, FloatPropertyCompat<?> secondProperty) {
        this.first = new SpringAnimator(target, firstProperty);
        this.second = new SpringAnimator(target, secondProperty);
    }

    /**
     * The first value goes to the first spring and the second value to the second.
     */
    public final void animateTo(float firstValue, float secondValue) {
        this.first.animateTo(firstValue);
        this.second.animateTo(secondValue);
    }
}
