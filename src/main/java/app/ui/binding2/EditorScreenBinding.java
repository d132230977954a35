/*
 * Groups the thirteen views of one layout under a ConstraintLayout root as typed fields set once
 * in the constructor; getRoot hands that root to a_2 callers, and nothing here inflates or changes
 * views.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.common.ui.FocusClearingEditText;
import com.quaranix.postit.common.ui.iconswitch.IconSwitch;

import f5.a_2;

public final class EditorScreenBinding implements a_2 {
    public final AppBarLayout appBar;
    public final LinearLayout bottomBar;
    /**
     * A second ConstraintLayout, separate from root; because both share a type, swapping them in
     * the constructor still compiles.
     */
    public final ConstraintLayout contentLayout;
    public final FragmentContainerView fragmentContainer;
    public final TextView hintText;
    public final IconSwitch iconSwitch;
    public final TextView label;
    public final ConstraintLayout root;
    public final FocusClearingEditText searchField;
    public final View separator;
    public final TextView subtitleText;
    public final TextView titleText;
    public final MaterialToolbar toolbar;

    /**
     * Four TextView parameters and two ConstraintLayout parameters mean a positional mix-up among
     * them goes unnoticed by the compiler, so keep this order: root, appBar, fragmentContainer,
     * contentLayout, titleText, subtitleText, hintText, searchField, separator, label, iconSwitch,
     * toolbar, bottomBar.
     */
    public EditorScreenBinding(ConstraintLayout root, AppBarLayout appBar, FragmentContainerView fragmentContainer, ConstraintLayout contentLayout, TextView titleText, TextView subtitleText, TextView hintText, FocusClearingEditText searchField, View separator, TextView label, IconSwitch iconSwitch, MaterialToolbar toolbar, LinearLayout bottomBar) {
        super();
        this.root = root;
        this.appBar = appBar;
        this.fragmentContainer = fragmentContainer;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.searchField = searchField;
        this.separator = separator;
        this.label = label;
        this.iconSwitch = iconSwitch;
        this.toolbar = toolbar;
        this.bottomBar = bottomBar;
    }

    @Override  // f5.a_2
    public View getRoot() {
        // Returns the ConstraintLayout root rather than contentLayout.
        return this.root;
    }
}
