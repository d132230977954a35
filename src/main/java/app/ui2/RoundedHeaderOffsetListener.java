/*
 * Turns the app bar's scroll offset into a collapse fraction for a RoundedHeaderView and redraws
 * the header when the fraction changes. Only a header with collapse mode off follows the scroll;
 * headers with any other mode get fraction 0.
 */
package app.ui2;

import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melsanor.apputils.appcompat.ui.Interpolators;
import com.quaranix.postit.common.ui.RoundedHeaderView;

public final class RoundedHeaderOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final RoundedHeaderView headerView;

    public RoundedHeaderOffsetListener(RoundedHeaderView roundedHeaderView) {
        this.headerView = roundedHeaderView;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float fraction;
        RoundedHeaderView view = this.headerView;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        CollapsingToolbarLayout.LayoutParams scrollParams = null;
        if (layoutParams instanceof CollapsingToolbarLayout.LayoutParams) {
            scrollParams = (CollapsingToolbarLayout.LayoutParams) layoutParams;
        }
        // Only a header that does not collapse with the toolbar tracks the offset; other modes keep the fraction at 0.
        if (scrollParams != null && scrollParams.getCollapseMode() == CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF) {
            // A bar with no scroll range gets fraction 1, which also avoids dividing by zero
            // below.
            if (appBarLayout.getTotalScrollRange() == 0) {
                fraction = 1.0f;
            } else {
                // verticalOffset runs from 0 down to minus the range, so negating it gives 0 to 1
                // before easing; for example, offset -150 with range 300 feeds 0.5 into the
                // interpolator.
                float scrolledFraction = (float) (-verticalOffset) / appBarLayout.getTotalScrollRange();
                fraction = Interpolators.INSTANCE.getInterpolation(scrolledFraction);
            }
        } else {
            fraction = 0.0f;
        }
        // The path rebuild, redraw and listener call happen only when the fraction differs from
        // the stored one; the stored value is clamped to [0, 1].
        if (fraction != view.getCollapseFraction()) {
            view.setCollapseFraction(Math.max(0.0f, Math.min(fraction, 1.0f)));
            view.updatePath();
            view.invalidate();
            // The listener, if any, sees the header after its path has been rebuilt.
            kotlin.jvm.functions.Function1<RoundedHeaderView, kotlin.Unit> listener = view.getListener();
            if (listener != null) {
                listener.invoke(view);
            }
        }
    }
}
