/*
 * Inflates the colour row layout, whose root is its only view, and wraps it as a TextView.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

/** Binding for a row of the default note colour list (item_default_note_color: one text view). */
public final class ItemDefaultNoteColorBinding implements ViewBinding {
    private final TextView rootView;

    private ItemDefaultNoteColorBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static ItemDefaultNoteColorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false lets the parent build the root's layout params from its
        // layout attributes without attaching it, so the row keeps its sizes whether or not
        // attachToParent adds it below.
        View root = inflater.inflate(R.layout.item_default_note_color, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemDefaultNoteColorBinding((TextView) root);
    }
}
