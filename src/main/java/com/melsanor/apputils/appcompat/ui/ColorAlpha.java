package com.melsanor.apputils.appcompat.ui;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour helpers.
 */
public final class ColorAlpha {
    private ColorAlpha() {
    }

    /**
     * Returns the colour with its alpha multiplied by alphaFactor, e.g. opaque black with 0.25f
     * becomes black at a quarter opacity.
     */
    public static int withAlphaScale(int color, float alphaFactor) {
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alphaFactor));
    }
}
