/*
 * Interpolator singleton that forwards each input to a CurveInterpolator built with argument 1.
 * The offset listener uses it for the title's size and letter spacing.
 */
package com.melsanor.apputils.appcompat.ui;

import android.view.animation.Interpolator;

import curves.CurveInterpolator;

public final class Interpolators implements Interpolator {
    public static final Interpolators INSTANCE = new Interpolators();
    public final CurveInterpolator interpolator = new CurveInterpolator(1);

    @Override
    public final float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
