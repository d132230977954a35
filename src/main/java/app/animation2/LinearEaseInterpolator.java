/*
 * Interpolator that passes every input fraction through a platform LinearInterpolator, so the
 * output equals the input.
 */
package app.animation2;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class LinearEaseInterpolator implements Interpolator {
    /**
     * A single shared instance; the class keeps no state that changes after construction.
     */
    public static final LinearEaseInterpolator INSTANCE = new LinearEaseInterpolator();

    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        return this.linear.getInterpolation(input);
    }
    public final LinearInterpolator linear = new LinearInterpolator();
}
