/*
 * Binds the three views of the captures list layout. inflate builds the layout detached, attaches
 * it on request and passes the root to bind. bind looks up the views in nested checks and returns
 * a binding only when all three exist.
 */
package com.quaranix.postit.feature.captures.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

/**
 * Binding for the captures list screen (fragment_captures): toolbar, list and the demo-board view.
 */
public final class FragmentCapturesBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final View addEloDemoBoard;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;

    private FragmentCapturesBinding(CoordinatorLayout rootView, View addEloDemoBoard, RecyclerView recyclerView,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.addEloDemoBoard = addEloDemoBoard;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentCapturesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_captures, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentCapturesBinding bind(View rootView) {
        // id is set before each lookup, so when a check fails it still holds the id that was
        // missing.
        int id = R.id.add_elo_demo_board;
        View addEloDemoBoard = ViewBindings.findChildViewById(rootView, id);
        if (addEloDemoBoard != null) {
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = R.id.toolbar;
                MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    // The root is cast to CoordinatorLayout; any other root type throws
                    // ClassCastException.
                    return new FragmentCapturesBinding((CoordinatorLayout) rootView, addEloDemoBoard, recyclerView, toolbar);
                }
            }
        }
        // Reached when any lookup failed; for example, a layout without the toolbar leaves id at
        // R.id.toolbar, and its resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
