package app.ui2;

import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melsanor.apputils.appcompat.ui.Interpolators;
import com.quaranix.postit.common.ui.RoundedHeaderView;

/**
 * Maps how far the app bar has collapsed to the header's collapse fraction.
 */
public final class RoundedHeaderOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final RoundedHeaderView headerView;

    public RoundedHeaderOffsetListener(RoundedHeaderView roundedHeaderView) {
        this.headerView = roundedHeaderView;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        float f;
        RoundedHeaderView view = this.headerView;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        CollapsingToolbarLayout.LayoutParams scrollParams = null;
        if (layoutParams instanceof CollapsingToolbarLayout.LayoutParams) {
            scrollParams = (CollapsingToolbarLayout.LayoutParams) layoutParams;
        }
        // Only scroll flags of 0 track the offset; any other flags keep the fraction at 0.
        if (scrollParams != null && scrollParams.getCollapseMode() == 0) {
            // A total scroll range of 0 counts as fully collapsed, which also avoids dividing by
            // zero.
            if (appBarLayout.getTotalScrollRange() == 0) {
                f = 1.0f;
            } else {
                // The offset is 0 or negative, so with a range of 200 and offset -100 the input is
                // 0.5 before interpolation.
                float f2 = (float) (-i) / appBarLayout.getTotalScrollRange();
                f = Interpolators.INSTANCE.getInterpolation(f2);
            }
        } else {
            f = 0.0f;
        }
        // Redraws and notifies only on change; the stored value is clamped to 0 to 1.
        if (f != view.getCollapseFraction()) {
            view.setCollapseFraction(Math.max(0.0f, Math.min(f, 1.0f)));
            view.updatePath();
            view.invalidate();
            kotlin.jvm.functions.Function1<RoundedHeaderView, kotlin.Unit> listener = view.getListener();
            if (listener != null) {
                listener.invoke(view);
            }
        }
    }
}
