/*
 * Binds the library screen's layout to typed fields. The inflate method creates the view tree, and
 * bind looks up twelve children below the root, failing fast with the resource name of the first
 * missing one. The root must be a CoordinatorLayout, because bind casts it. Every field is set
 * once in the private constructor.
 */
package com.quaranix.postit.feature.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.plusbutton.PlusButton;

/**
 * Binding for the library screen (fragment_library): the views that LibraryFragment, its presenter
 * and the presenter's collectors read.
 */
public final class FragmentLibraryBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final MaterialToolbar toolbar;
    /**
     * This field is declared as the plain AppCompat Toolbar type, while the main toolbar above is
     * typed as its MaterialToolbar subclass.
     */
    public final Toolbar actionModeToolbar;
    public final TextView actionModeTitle;
    public final TextView widgetHint;
    public final RecyclerView recyclerView;
    public final LinearLayout bottomBar;
    public final ImageButton syncButton;
    public final TextView syncStatusText;
    public final FrameLayout identityLayout;
    public final ImageButton helpButton;
    public final PlusButton plusButton;

    private FragmentLibraryBinding(CoordinatorLayout rootView, AppBarLayout appBar, MaterialToolbar toolbar, Toolbar actionModeToolbar, TextView actionModeTitle, TextView widgetHint, RecyclerView recyclerView, LinearLayout bottomBar, ImageButton syncButton, TextView syncStatusText, FrameLayout identityLayout, ImageButton helpButton, PlusButton plusButton) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.toolbar = toolbar;
        this.actionModeToolbar = actionModeToolbar;
        this.actionModeTitle = actionModeTitle;
        this.widgetHint = widgetHint;
        this.recyclerView = recyclerView;
        this.bottomBar = bottomBar;
        this.syncButton = syncButton;
        this.syncStatusText = syncStatusText;
        this.identityLayout = identityLayout;
        this.helpButton = helpButton;
        this.plusButton = plusButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Passing attachToParent as true needs a non-null parent, because parent.addView is called on
     * it.
     */
    public static FragmentLibraryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false, so the inflater builds the root's layout
        // params from the parent type. The root is added to the parent below only when asked.
        View root = inflater.inflate(R.layout.fragment_library, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentLibraryBinding bind(View rootView) {
        // This variable holds the resource being looked up, so each failure reports exactly the
        // view that was not found. Checks run in field order and stop at the first miss.
        int id;
        id = R.id.appBar;
        // findChildViewById searches the root's children and their subtrees, not the root itself.
        AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
        // missing always throws, so this return never yields a value; it only ends the method at
        // the first absent view.
        if (appBar == null) return missing(rootView, id);
        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) return missing(rootView, id);
        id = R.id.actionModeToolbar;
        Toolbar actionModeToolbar = ViewBindings.findChildViewById(rootView, id);
        if (actionModeToolbar == null) return missing(rootView, id);
        id = R.id.actionModeTitle;
        TextView actionModeTitle = ViewBindings.findChildViewById(rootView, id);
        if (actionModeTitle == null) return missing(rootView, id);
        id = R.id.widgetHint;
        TextView widgetHint = ViewBindings.findChildViewById(rootView, id);
        if (widgetHint == null) return missing(rootView, id);
        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) return missing(rootView, id);
        id = R.id.bottomBar;
        LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
        if (bottomBar == null) return missing(rootView, id);
        id = R.id.syncButton;
        ImageButton syncButton = ViewBindings.findChildViewById(rootView, id);
        if (syncButton == null) return missing(rootView, id);
        id = R.id.syncStatusText;
        TextView syncStatusText = ViewBindings.findChildViewById(rootView, id);
        if (syncStatusText == null) return missing(rootView, id);
        id = R.id.identityLayout;
        FrameLayout identityLayout = ViewBindings.findChildViewById(rootView, id);
        if (identityLayout == null) return missing(rootView, id);
        id = R.id.helpButton;
        ImageButton helpButton = ViewBindings.findChildViewById(rootView, id);
        if (helpButton == null) return missing(rootView, id);
        id = R.id.plusButton;
        PlusButton plusButton = ViewBindings.findChildViewById(rootView, id);
        if (plusButton == null) return missing(rootView, id);
        // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout, even
        // when every child was found.
        return new FragmentLibraryBinding((CoordinatorLayout) rootView, appBar, toolbar, actionModeToolbar, actionModeTitle, widgetHint, recyclerView, bottomBar, syncButton, syncStatusText, identityLayout, helpButton, plusButton);
    }

    private static FragmentLibraryBinding missing(View rootView, int id) {
        // getResourceName turns the integer id into a readable package:type/name string for the
        // message; for example, R.id.syncButton gives a name ending in id/syncButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
