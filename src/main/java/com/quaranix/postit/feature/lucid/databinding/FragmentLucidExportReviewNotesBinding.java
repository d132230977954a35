/*
 * Binds the review step's layout from its root view, holding the toolbar and the notes list. The
 * bind method is the only way to build it, and it expects a LinearLayout root that was inflated
 * elsewhere.
 */
package com.quaranix.postit.feature.lucid.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

/** Binding for the Lucid export's review step (fragment_lucid_export_review_notes). */
public final class FragmentLucidExportReviewNotesBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final RecyclerView list;

    private FragmentLucidExportReviewNotesBinding(LinearLayout rootView, MaterialToolbar toolbar, RecyclerView list) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.list = list;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentLucidExportReviewNotesBinding bind(View rootView) {
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);
        // If either view is absent, one shared NullPointerException message is raised, so the
        // layout must keep both ids.
        if (toolbar == null || list == null) {
            throw new NullPointerException("Missing required view in fragment_lucid_export_review_notes");
        }
        // The root cast throws ClassCastException when the layout's root element is not a
        // LinearLayout.
        return new FragmentLucidExportReviewNotesBinding((LinearLayout) rootView, toolbar, list);
    }
}
