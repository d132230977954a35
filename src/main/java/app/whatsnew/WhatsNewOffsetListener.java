/*
 * Animates a fragment's collapsing header from the app bar's vertical offset. The logo fades and
 * shrinks during the first half of the collapse. The title's text size and letter spacing move
 * from their start values to collapsed values over the whole range. Both the fade and the scale
 * are clamped to 0..1.
 */
package app.whatsnew;

import android.util.TypedValue;
import app.shape.MathUtils;
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener;
import com.melsanor.apputils.appcompat.ui.EaseInInterpolator;
import com.melsanor.apputils.appcompat.ui.Interpolators;
import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment;
import viewutil.ViewScaleKt;

public final class WhatsNewOffsetListener implements OnOffsetChangedListener {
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
        // Updates happen only while the fragment has a view.
        if (this.fragment.getView() != null) {
            // 0 when fully expanded, 1 when fully collapsed
            float fraction = ((float) (-verticalOffset)) / ((float) appBarLayout.getTotalScrollRange());
            // Alpha falls from 1 to 0 as fraction goes from 0 to 0.5, then stays clamped at 0.
            // Example: a scroll range of 200 and an offset of -50 give fraction 0.25, which gives
            // alpha 0.5.
            this.fragment.getBinding().logo.setAlpha(MathUtils.coerceIn(1.0f - appsupport.MathUtils.INSTANCE.inverseLerp(0.0f, 0.5f, fraction), 0.0f, 1.0f));
            // Scale goes from 1 to 0.6 over the same first half of the collapse. The ease-in curve
            // is applied to that half's 0..1 progress before the lerp.
            ViewScaleKt.setScale(this.fragment.getBinding().logo, MathUtils.coerceIn(appsupport.MathUtils.INSTANCE.lerp(1.0f, 0.6f, app.compose.util.MathUtils.applyInterpolator(EaseInInterpolator.INSTANCE, appsupport.MathUtils.INSTANCE.inverseLerp(0.0f, 0.5f, fraction))), 0.0f, 1.0f));
            float applyInterpolator = app.compose.util.MathUtils.applyInterpolator(Interpolators.INSTANCE, fraction);
            // The size is set in pixels, so startTextSize and endTextSize must be pixel values.
            this.fragment.getBinding().title.setTextSize(TypedValue.COMPLEX_UNIT_PX, appsupport.MathUtils.INSTANCE.lerp(this.startTextSize, this.endTextSize, applyInterpolator));
            // Letter spacing ends at a fixed 0.0125 while text size ends at endTextSize. Both use
            // the same interpolated progress.
            this.fragment.getBinding().title.setLetterSpacing(appsupport.MathUtils.INSTANCE.lerp(this.startLetterSpacing, 0.0125f, applyInterpolator));
        }
    }
}
