/*
 * Tablet form of the plus-button binding: holds just the three MaterialButton actions of
 * layout_plus_button_tablet. inflate attaches the layout to the parent and binds against that
 * parent, while bind checks an existing hierarchy. It uses the same button IDs as the phone
 * layout, but the found views are cast to MaterialButton.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quaranix.postit.R;

/** Binding for the tablet plus button (layout_plus_button_tablet, merged into its parent). */
public final class LayoutPlusButtonTabletBinding implements ViewBinding {
    private final View rootView;
    public final MaterialButton buttonAddBoard;
    public final MaterialButton buttonAddNote;
    public final MaterialButton buttonCapture;

    private LayoutPlusButtonTabletBinding(View rootView, MaterialButton buttonAddBoard,
            MaterialButton buttonAddNote, MaterialButton buttonCapture) {
        this.rootView = rootView;
        this.buttonAddBoard = buttonAddBoard;
        this.buttonAddNote = buttonAddNote;
        this.buttonCapture = buttonCapture;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LayoutPlusButtonTabletBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.layout_plus_button_tablet, parent);
        // The parent, not the inflated view, becomes the root and the search scope.
        return bind(parent);
    }

    public static LayoutPlusButtonTabletBinding bind(View rootView) {
        MaterialButton buttonAddBoard = ViewBindings.findChildViewById(rootView, R.id.button_add_board);
        MaterialButton buttonAddNote = ViewBindings.findChildViewById(rootView, R.id.button_add_note);
        MaterialButton buttonCapture = ViewBindings.findChildViewById(rootView, R.id.button_capture);
        // A missing button fails the whole bind with the layout's name in the message.
        if (buttonAddBoard == null || buttonAddNote == null || buttonCapture == null) {
            throw new NullPointerException("Missing required view in layout_plus_button_tablet");
        }
        return new LayoutPlusButtonTabletBinding(rootView, buttonAddBoard, buttonAddNote, buttonCapture);
    }
}
