/*
 * Groups the EULA screen's coordinator root with its app bar, scroll container, agreement text
 * view and toolbar, so the screen can reach each one by field. It only stores what its public
 * constructor receives: finding the views and checking that they exist is left to the caller, and
 * getRoot returns the stored root unchanged.
 */
package com.quaranix.postit.feature.settings.eula.databinding;

import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for the EULA screen (fragment_eula): app bar, scroll container, agreement text, toolbar.
 */
public final class FragmentEulaBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final NestedScrollView eulaContainer;
    public final TextView eula;
    public final MaterialToolbar toolbar;

    public FragmentEulaBinding(CoordinatorLayout rootView, AppBarLayout appBar, NestedScrollView eulaContainer, TextView eula, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.eulaContainer = eulaContainer;
        this.eula = eula;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
