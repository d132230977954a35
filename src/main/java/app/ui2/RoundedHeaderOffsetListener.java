package app.ui2;

import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.postit.common.ui.RoundedHeaderView;

/**
 * Maps how far the app bar has collapsed to the header's collapse fraction.
 */
public final class RoundedHeaderOffsetListener implements ua.c_2 {
    public final RoundedHeaderView headerView;

    public RoundedHeaderOffsetListener(RoundedHeaderView roundedHeaderView) {
        this.headerView = roundedHeaderView;
    }

    @Override // ua.c_2
    public final void a(AppBarLayout appBarLayout, int i) {
        float f;
        RoundedHeaderView view = this.headerView;
        int allowFreeForm = RoundedHeaderView.ALLOW_FREE_FORM;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ua.d_2 scrollParams = null;
        if (layoutParams instanceof ua.d_2) {
            scrollParams = (ua.d_2) layoutParams;
        }
        // Only scroll flags of 0 track the offset; any other flags keep the fraction at 0.
        if (scrollParams != null && scrollParams.a == 0) {
            // A total scroll range of 0 counts as fully collapsed, which also avoids dividing by
            // zero.
            if (appBarLayout.h() == 0) {
                f = 1.0f;
            } else {
                com.melsanor.apputils.appcompat.ui.a_2 interpolators = com.melsanor.apputils.appcompat.ui.a_2.b;
                // The offset is 0 or negative, so with a range of 200 and offset -100 the input is
                // 0.5 before interpolation.
                float f2 = (float) (-i) / appBarLayout.h();
                f = interpolators.a.getInterpolation(f2);
            }
        } else {
            f = 0.0f;
        }
        // Redraws and notifies only on change; the stored value is clamped to 0 to 1.
        if (f != view.collapseFraction) {
            view.collapseFraction = e8.j_2.j(f, 0.0f, 1.0f);
            view.updatePath();
            view.invalidate();
            an.l_2 listener = view.listener;
            if (listener != null) {
                listener.invoke(view);
            }
        }
    }
}
