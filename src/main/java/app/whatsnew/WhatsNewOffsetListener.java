package app.whatsnew;

import anim.LerpUtils;
import app.shape.MathUtils;
import app.util2.PropertyRef;
import appbar.OffsetChangedListener;
import com.melsanor.apputils.appcompat.ui.EaseInInterpolator;
import com.melsanor.apputils.appcompat.ui.Interpolators;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment;
import motion.Interpolations;
import app.animation2.ViewExtensionsKt;

/**
 * Drives the what's-new header collapse from the app bar offset: the icon fades and shrinks, and
 * the title text size and letter spacing change.
 */
public final class WhatsNewOffsetListener implements OffsetChangedListener {
    public final WhatsNewFragment fragment;
    public final float startTextSize;
    public final float endTextSize;
    public final float startLetterSpacing;

    public WhatsNewOffsetListener(WhatsNewFragment whatsNewFragment, float startTextSize, float endTextSize, float startLetterSpacing) {
        this.fragment = whatsNewFragment;
        this.startTextSize = startTextSize;
        this.endTextSize = endTextSize;
        this.startLetterSpacing = startLetterSpacing;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        PropertyRef[] PROPERTY_REFERENCES = WhatsNewFragment.PROPERTY_REFERENCES;
        WhatsNewFragment whatsNewFragment = this.fragment;
        // Offset callbacks can still arrive after the view is gone, so the binding is only read
        // while the view exists.
        if (whatsNewFragment.getView() != null) {
            // 0 when fully expanded, 1 when fully collapsed
            float fraction = ((float) (-verticalOffset)) / ((float) appBarLayout.h());
            WhatsNewFragment target = this.fragment;
            // The icon fades over the first half of the collapse. At fraction 0.25 the alpha is
            // 0.5, and from 0.5 on the clamp holds it at 0.
            target.getBinding3().headerIcon.setAlpha(MathUtils.coerceIn(1.0f - LerpUtils.inverseLerp(0.0f, 0.5f, fraction), 0.0f, 1.0f));
            // The scale eases from 1 to 0.6 over the same first half, then stays at 0.6.
            ViewExtensionsKt.setScale(target.getBinding3().headerIcon, MathUtils.coerceIn(LerpUtils.lerp(1.0f, 0.6f, Interpolations.applyInterpolator(EaseInInterpolator.INSTANCE, LerpUtils.inverseLerp(0.0f, 0.5f, fraction))), 0.0f, 1.0f));
            float applyInterpolator = Interpolations.applyInterpolator(Interpolators.INSTANCE, fraction);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so both sizes are in pixels.
            this.fragment.getBinding3().titleView.setTextSize(0, LerpUtils.lerp(this.startTextSize, this.endTextSize, applyInterpolator));
            this.fragment.getBinding3().titleView.setLetterSpacing(LerpUtils.lerp(this.startLetterSpacing, 0.0125f, applyInterpolator));
        }
    }
}
