/*
 * Interpolator singleton that forwards each input to a CurveInterpolator built with argument 2. It
 * adds no behaviour of its own.
 */
package com.melsanor.apputils.appcompat.ui;

import android.view.animation.Interpolator;

import curves.CurveInterpolator;

public final class EaseOutInterpolator implements Interpolator {
    public static final EaseOutInterpolator INSTANCE = new EaseOutInterpolator();
    public final CurveInterpolator interpolator = new CurveInterpolator(2);

    @Override
    public final float getInterpolation(float input) {
        return interpolator.getInterpolation(input);
    }
}
