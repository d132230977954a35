/*
 * Inflates the text row layout, whose root is a TextView and the binding's only view.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

/** Binding for the text row that ends the default typeface list (item_default_note_typeface_text). */
public final class ItemDefaultNoteTypefaceTextBinding implements ViewBinding {
    private final TextView rootView;

    private ItemDefaultNoteTypefaceTextBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static ItemDefaultNoteTypefaceTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent gives the root its layout params, and the root is added to the parent only
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.item_default_note_typeface_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast fails if the layout's root is not a TextView.
        return new ItemDefaultNoteTypefaceTextBinding((TextView) root);
    }
}
