/*
 * Maps animation progress through exponential curves: type 0 eases in and out, and any other type
 * eases out.
 */
package app.ui2;

import android.view.animation.Interpolator;

public final class EasingInterpolator implements Interpolator {
    public final int easingType;

    public EasingInterpolator(int easingType) {
        this.easingType = easingType;
    }

    public static final EasingInterpolator EASE_OUT = new EasingInterpolator(1);

    public static final EasingInterpolator EASE_IN_OUT = new EasingInterpolator(0);

    @Override
    public float getInterpolation(float input) {
        switch (this.easingType) {
            case 0:
                // Inputs at or beyond 0 and 1 pass through unchanged; at 0.25 the first half gives
                // 0.5·2^-5 ≈ 0.0156.
                return input > 0f && input < 1f ? (input < 0.5f ? (0.5f * (float) Math.pow(2f, 20f * input - 10f)) : ((-0.5f) * (float) Math.pow(2f, -20f * input + 10f) + 1f)) : input;
            default:
                // At 0.5 this gives 1 − 2^-5 ≈ 0.969, and 0 maps to 0; inputs of 1 or more pass
                // through unchanged.
                return input >= 1f ? input : 1f - (float) Math.pow(2f, -10f * input);
        }
    }
}
