/*
 * Blends two packed ARGB integers for an animator: the start and end colors are unpacked, their
 * red, green and blue channels are converted to linear light with toLinear, and they are blended
 * with the fraction. The result is converted back with toGamma and repacked. Alpha is blended
 * directly, without conversion.
 */
package app.animation2;

import android.animation.TypeEvaluator;

import app.support2.SupportUtils;

// Interpolates ARGB colors with the color channels in linear RGB space.
public final class GammaArgbEvaluator implements TypeEvaluator {
    public static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();

    /**
     * sRGB decode: values at or below 0.04045 are scaled linearly, and the rest use the power
     * curve, so 0.5 gives about 0.214.
     */
    public static float toLinear(float value) {
        return value <= 0.04045f ? value / 12.92f : (float) Math.pow((value + 0.055f) / 1.055f, 2.4f);
    }

    /**
     * Inverse of toLinear: 0.41666666 is 1/2.4, so toGamma(0.214) gives back about 0.5.
     */
    public static float toGamma(float value) {
        return value <= 0.0031308f ? value * 12.92f : (float) Math.pow(value, 0.41666666f) * 1.055f - 0.055f;
    }

    @Override // android.animation.TypeEvaluator
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startColor = ((Number) startValue).intValue();
        int endColor = ((Number) endValue).intValue();
        // Alpha is only normalized to 0..1, never linearized.
        float startAlpha = ((startColor >> 24) & 255) / 255.0f;
        float startRed = toLinear(((startColor >> 16) & 255) / 255.0f);
        float startGreen = toLinear(((startColor >> 8) & 255) / 255.0f);
        float startBlue = toLinear((startColor & 255) / 255.0f);
        float endRed = toLinear(((endColor >> 16) & 255) / 255.0f);
        float endGreen = toLinear(((endColor >> 8) & 255) / 255.0f);
        float endBlue = toLinear((endColor & 255) / 255.0f);
        float alpha = SupportUtils.INSTANCE.lerp(((endColor >> 24) & 255) / 255.0f, startAlpha, fraction, startAlpha);
        float red = SupportUtils.INSTANCE.lerp(endRed, startRed, fraction, startRed);
        float green = SupportUtils.INSTANCE.lerp(endGreen, startGreen, fraction, startGreen);
        float blue = SupportUtils.INSTANCE.lerp(endBlue, startBlue, fraction, startBlue);
        // Each channel is scaled to 0..255, rounded and packed as alpha<<24 | red<<16 | green<<8 |
        // blue.
        return Integer.valueOf(kotlin.math.MathKt.roundToInt(toGamma(blue) * 255.0f) | (kotlin.math.MathKt.roundToInt(alpha * 255.0f) << 24) | (kotlin.math.MathKt.roundToInt(toGamma(red) * 255.0f) << 16) | (kotlin.math.MathKt.roundToInt(toGamma(green) * 255.0f) << 8));
    }
}
