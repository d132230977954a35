/*
 * Interpolator that forwards each input fraction to a default platform OvershootInterpolator. Its
 * output goes past 1.0 near the end before settling at 1.0.
 */
package app.animation2;

import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public final class OvershootEaseInterpolator implements Interpolator {
    public static final OvershootEaseInterpolator INSTANCE = new OvershootEaseInterpolator();

    @Override // android.animation.TimeInterpolator
    public float getInterpolation(float input) {
        return this.overshoot.getInterpolation(input);
    }
    public final OvershootInterpolator overshoot = new OvershootInterpolator();
}
