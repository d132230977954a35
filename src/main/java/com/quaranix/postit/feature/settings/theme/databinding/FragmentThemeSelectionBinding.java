/*
 * Binds the theme selection layout to its app bar and scroll view. inflate inflates detached,
 * attaches to the parent only when asked, and always routes through bind, which checks both views
 * before any binding exists.
 */
package com.quaranix.postit.feature.settings.theme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.postit.R;

/**
 * Binding for the theme selection screen (fragment_theme_selection): app bar and scroll view.
 */
public final class FragmentThemeSelectionBinding implements ViewBinding {
    /**
     * The root is kept as a plain View, so bind casts nothing and accepts whatever root type the
     * layout has.
     */
    private final View rootView;
    public final AppBarLayout appBar;
    public final NestedScrollView scrollView;

    private FragmentThemeSelectionBinding(View rootView, AppBarLayout appBar, NestedScrollView scrollView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.scrollView = scrollView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static FragmentThemeSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_theme_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * app_bar is searched first and scroll_view only if it was found; id tracks the current
     * lookup, so the exception names whichever view was missing first.
     */
    public static FragmentThemeSelectionBinding bind(View rootView) {
        int id = R.id.app_bar;
        AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
        if (appBar != null) {
            id = R.id.scroll_view;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView != null) {
                return new FragmentThemeSelectionBinding(rootView, appBar, scrollView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
