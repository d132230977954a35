/*
 * Renders one piece of a feature flag row from a FeatureFlagInfo, with kind choosing which: 0
 * draws text built from the flag's id and the "ID: " label, 1 draws a state icon, and any other
 * value draws the flag's name. The icon is a check circle when flagInfo.enable is true and a clear
 * mark otherwise. Each icon is built from vector path steps on first use and kept in a static
 * field, so later calls reuse it. Every branch first checks flags and the composer, and returns
 * Unit without drawing when that check holds.
 */
package app.debugmenu;

import an.Function2;

import app.core.ActivityResultPayload;
import app.renderer.ActivityLauncher;
import app.sync.DispatchWrapper;

import c1.ImageVector;

import com.quaranix.postit.persistence.remoteconfig.featureflags.model.FeatureFlagInfo;

import importresult.Helpers;

import java.util.ArrayList;

import mm.Unit;

public final class FeatureFlagContent implements Function2 {

    /**
     * Selects the branch in invoke: 0 for the id text, 1 for the state icon, anything else for the
     * name.
     */
    public final int kind;

    public final FeatureFlagInfo flagInfo;

    public FeatureFlagContent(FeatureFlagInfo flagInfo, int kind) {
        this.kind = kind;
        this.flagInfo = flagInfo;
    }

    @Override
    public final Object invoke(Object target, Object flags) {
        Unit unit = Unit.INSTANCE;
        FeatureFlagInfo flagInfo = this.flagInfo;

        switch (kind) {
            case 0: {
                i0.y_2 composer = (i0.y_2) target;
                // When the low two bits are 2 and composer.w() returns true, composer.L() runs in
                // place of the text.
                if ((((Number) flags).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                    break;
                }
                // Only the id and its label are supplied. The remaining zero and null arguments
                // and 65534 are passed unchanged, the same as in the name branch.
                f0.t2_2.c(Helpers.concatWithInt(flagInfo.id, "ID: "), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
                break;
            }
            case 1: {
                i0.y_2 composer = (i0.y_2) target;
                if ((((Number) flags).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                    break;
                }
                ImageVector iconCheckCircle;
                long iconColor;
                // The same enable flag picks both the icon here and the color below, so the two
                // always agree.
                if (flagInfo.enable) {
                    iconCheckCircle = ActivityResultPayload.cachedCheckCircle;
                    // The icon is built only while the shared cache field is null. The finished
                    // vector is stored back, so later calls find it set and skip this
                    // construction.
                    if (iconCheckCircle == null) {
                        c1.d_2 iconBuilder = new c1.d_2("Filled.CheckCircle");
                        int pathFillType = c1.k0_2.a;
                        y0.c0_2 brush = new y0.c0_2(y0.p_2.b);
                        DispatchWrapper pathBuilder = new DispatchWrapper(5);
                        pathBuilder.addSkewOp(12.0f, 2.0f);
                        pathBuilder.addMatrixOp(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f);
                        pathBuilder.addRectOp(4.48f, 10.0f, 10.0f, 10.0f);
                        pathBuilder.addRectOp(10.0f, -4.48f, 10.0f, -10.0f);
                        pathBuilder.addOp(new c1.o_2(17.52f, 2.0f, 12.0f, 2.0f));
                        pathBuilder.addResetOp();
                        pathBuilder.addSkewOp(10.0f, 17.0f);
                        pathBuilder.addPivotOp(-5.0f, -5.0f);
                        pathBuilder.addPivotOp(1.41f, -1.41f);
                        pathBuilder.addTranslateOp(10.0f, 14.17f);
                        pathBuilder.addPivotOp(7.59f, -7.59f);
                        pathBuilder.addTranslateOp(19.0f, 8.0f);
                        pathBuilder.addPivotOp(-9.0f, 9.0f);
                        pathBuilder.addResetOp();
                        // The path steps collected in pathBuilder.target are added to the builder
                        // with the brush before b() yields the ImageVector.
                        c1.d_2.a(iconBuilder, (ArrayList) pathBuilder.target, brush);
                        iconCheckCircle = iconBuilder.b();
                        ActivityResultPayload.cachedCheckCircle = iconCheckCircle;
                    }
                } else {
                    iconCheckCircle = ActivityLauncher.cachedClear;
                    // Same lazy pattern as the enabled icon, but named Filled.Clear and cached in
                    // ActivityLauncher.cachedClear.
                    if (iconCheckCircle == null) {
                        c1.d_2 iconBuilder = new c1.d_2("Filled.Clear");
                        int pathFillType = c1.k0_2.a;
                        y0.c0_2 brush = new y0.c0_2(y0.p_2.b);
                        DispatchWrapper pathBuilder = new DispatchWrapper(5);
                        pathBuilder.addSkewOp(19.0f, 6.41f);
                        pathBuilder.addTranslateOp(17.59f, 5.0f);
                        pathBuilder.addTranslateOp(12.0f, 10.59f);
                        pathBuilder.addTranslateOp(6.41f, 5.0f);
                        pathBuilder.addTranslateOp(5.0f, 6.41f);
                        pathBuilder.addTranslateOp(10.59f, 12.0f);
                        pathBuilder.addTranslateOp(5.0f, 17.59f);
                        pathBuilder.addTranslateOp(6.41f, 19.0f);
                        pathBuilder.addTranslateOp(12.0f, 13.41f);
                        pathBuilder.addTranslateOp(17.59f, 19.0f);
                        pathBuilder.addTranslateOp(19.0f, 17.59f);
                        pathBuilder.addTranslateOp(13.41f, 12.0f);
                        pathBuilder.addResetOp();
                        c1.d_2.a(iconBuilder, (ArrayList) pathBuilder.target, brush);
                        iconCheckCircle = iconBuilder.b();
                        ActivityLauncher.cachedClear = iconCheckCircle;
                    }
                }
                // Each color branch is bracketed by composer.R, with its own constant, and
                // composer.p(false). When enabled, the color is c() of the value read for
                // f0.f_2.a. When disabled, that value's b() is passed to y0.p_2.b along with 0.0f.
                if (flagInfo.enable) {
                    composer.R(777570320);
                    f0.d_2 schemeLight = (f0.d_2) composer.i(f0.f_2.a);
                    iconColor = schemeLight.c();
                    composer.p(false);
                } else {
                    composer.R(777676123);
                    f0.d_2 schemeDark = (f0.d_2) composer.i(f0.f_2.a);
                    iconColor = y0.p_2.b(0.0f, schemeDark.b());
                    composer.p(false);
                }
                f0.p0_2.a(iconCheckCircle, "State", iconColor, composer, 4);
                break;
            }
            default: {
                i0.y_2 composer = (i0.y_2) target;
                if ((((Number) flags).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                    break;
                }
                // Any kind other than 0 or 1 lands here and shows flagInfo.name as it is, with no
                // label added.
                f0.t2_2.c(flagInfo.name, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534);
                break;
            }
        }

        return unit;
    }
}
