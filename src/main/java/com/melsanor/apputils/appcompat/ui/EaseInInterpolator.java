/*
 * Interpolator singleton that forwards each input to a CurveInterpolator built with argument 0.
 * The offset listener uses it for the logo scale.
 */
package com.melsanor.apputils.appcompat.ui;

import android.view.animation.Interpolator;

import curves.CurveInterpolator;

public final class EaseInInterpolator implements Interpolator {
    public static final EaseInInterpolator INSTANCE = new EaseInInterpolator();
    public final CurveInterpolator interpolator = new CurveInterpolator(0);

    @Override
    public final float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
