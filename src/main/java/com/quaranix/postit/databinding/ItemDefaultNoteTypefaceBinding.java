/*
 * Inflates the typeface row and finds its radio button by id, keeping the root as a plain View and
 * the button as a field.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/** Binding for a typeface row of the default typeface list (item_default_note_typeface). */
public final class ItemDefaultNoteTypefaceBinding implements ViewBinding {
    private final View rootView;
    public final RadioButton radioButton;

    private ItemDefaultNoteTypefaceBinding(View rootView, RadioButton radioButton) {
        this.rootView = rootView;
        this.radioButton = radioButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemDefaultNoteTypefaceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; the view is added to it below only when
        // attachToParent is set.
        View root = inflater.inflate(R.layout.item_default_note_typeface, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        RadioButton radioButton = ViewBindings.findChildViewById(root, R.id.radio_button);
        // The radio button is required; without it, inflation fails with a NullPointerException
        // that names the id.
        if (radioButton == null) {
            throw new NullPointerException("Missing required view with ID: radio_button");
        }
        return new ItemDefaultNoteTypefaceBinding(root, radioButton);
    }
}
