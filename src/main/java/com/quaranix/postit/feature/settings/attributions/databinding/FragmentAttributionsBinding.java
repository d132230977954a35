/*
 * Holds the attributions screen's coordinator root together with its list and toolbar, so the
 * screen reaches those views through fields instead of lookups. It has no inflate or bind of its
 * own: whoever constructs it must already have found all three views, and getRoot hands back the
 * same root it was given.
 */
package com.quaranix.postit.feature.settings.attributions.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Binding for the attributions screen (fragment_attributions): the list and its toolbar.
 */
public final class FragmentAttributionsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final RecyclerView recycler;
    public final MaterialToolbar toolbar;

    public FragmentAttributionsBinding(CoordinatorLayout rootView, RecyclerView recycler, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.recycler = recycler;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
