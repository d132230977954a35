package app.animation2;

import android.animation.TypeEvaluator;

import app.support2.SupportUtils;

// Interpolates ARGB colors with the color channels in linear RGB space.
public final class GammaArgbEvaluator implements TypeEvaluator {
    public static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();

    /**
     * sRGB to linear: the linear segment below 0.04045, the 2.4 power curve above it.
     */
    public static float toLinear(float f) {
        return f <= 0.04045f ? f / 12.92f : (float) Math.pow((f + 0.055f) / 1.055f, 2.4f);
    }

    /**
     * Inverse of toLinear; 0.41666666 is 1/2.4.
     */
    public static float toGamma(float f) {
        return f <= 0.0031308f ? f * 12.92f : (float) Math.pow(f, 0.41666666f) * 1.055f - 0.055f;
    }

    @Override // android.animation.TypeEvaluator
    public Object evaluate(float f, Object o, Object o1) {
        int i = ((Number) o).intValue();
        int i2 = ((Number) o1).intValue();
        // Alpha stays unconverted; only the colour channels go through the gamma curve.
        float f2 = ((i >> 24) & 255) / 255.0f;
        float linear = toLinear(((i >> 16) & 255) / 255.0f);
        float linear2 = toLinear(((i >> 8) & 255) / 255.0f);
        float linear3 = toLinear((i & 255) / 255.0f);
        float linear4 = toLinear(((i2 >> 16) & 255) / 255.0f);
        float linear5 = toLinear(((i2 >> 8) & 255) / 255.0f);
        float linear6 = toLinear((i2 & 255) / 255.0f);
        // Argument order is end, start, fraction, start again; at fraction 0 each channel equals
        // the start colour.
        float lerp = SupportUtils.INSTANCE.lerp(((i2 >> 24) & 255) / 255.0f, f2, f, f2);
        float lerp2 = SupportUtils.INSTANCE.lerp(linear4, linear, f, linear);
        float lerp3 = SupportUtils.INSTANCE.lerp(linear5, linear2, f, linear2);
        float lerp4 = SupportUtils.INSTANCE.lerp(linear6, linear3, f, linear3);
        // Results are scaled back to 0..255 and packed as ARGB, alpha in the top byte.
        return Integer.valueOf(kotlin.math.MathKt.roundToInt(toGamma(lerp4) * 255.0f) | (kotlin.math.MathKt.roundToInt(lerp * 255.0f) << 24) | (kotlin.math.MathKt.roundToInt(toGamma(lerp2) * 255.0f) << 16) | (kotlin.math.MathKt.roundToInt(toGamma(lerp3) * 255.0f) << 8));
    }
}
