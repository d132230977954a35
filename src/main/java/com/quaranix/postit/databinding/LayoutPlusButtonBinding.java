/*
 * Holds direct references to the views of layout_plus_button, each looked up once by ID and kept
 * in a final field. inflate adds the layout's views to the given parent and then binds against
 * that parent, so the parent becomes getRoot(). bind alone works on any hierarchy that already
 * contains the views. Binding succeeds only when all ten views are found; otherwise it throws
 * instead of leaving a field null.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.ClippableIcon;

/** Binding for the phone plus button (layout_plus_button, merged into its parent). */
public final class LayoutPlusButtonBinding implements ViewBinding {
    /**
     * The view handed to bind; after inflate this is the caller's parent, not a view from the
     * layout itself.
     */
    private final View rootView;
    public final ClippableIcon addBoard;
    public final ClippableIcon addNote;
    public final ImageButton buttonAddBoard;
    public final ImageButton buttonAddNote;
    public final View buttonBackground;
    public final ImageButton buttonCapture;
    public final ImageButton buttonPlusToggle;
    public final ClippableIcon capture;
    public final View expandedBackground;
    public final ClippableIcon plusOverlay;

    private LayoutPlusButtonBinding(View rootView, ClippableIcon addBoard, ClippableIcon addNote,
            ImageButton buttonAddBoard, ImageButton buttonAddNote, View buttonBackground,
            ImageButton buttonCapture, ImageButton buttonPlusToggle, ClippableIcon capture,
            View expandedBackground, ClippableIcon plusOverlay) {
        this.rootView = rootView;
        this.addBoard = addBoard;
        this.addNote = addNote;
        this.buttonAddBoard = buttonAddBoard;
        this.buttonAddNote = buttonAddNote;
        this.buttonBackground = buttonBackground;
        this.buttonCapture = buttonCapture;
        this.buttonPlusToggle = buttonPlusToggle;
        this.capture = capture;
        this.expandedBackground = expandedBackground;
        this.plusOverlay = plusOverlay;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static LayoutPlusButtonBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent, LayoutInflater attaches the inflated views to it, so the return
        // value is not needed and the lookups below search the parent.
        inflater.inflate(R.layout.layout_plus_button, parent);
        return bind(parent);
    }

    /**
     * Each lookup searches below rootView by ID, and the generic result is cast to the declared
     * field type on assignment.
     */
    public static LayoutPlusButtonBinding bind(View rootView) {
        ClippableIcon addBoard = ViewBindings.findChildViewById(rootView, R.id.add_board);
        ClippableIcon addNote = ViewBindings.findChildViewById(rootView, R.id.add_note);
        ImageButton buttonAddBoard = ViewBindings.findChildViewById(rootView, R.id.button_add_board);
        ImageButton buttonAddNote = ViewBindings.findChildViewById(rootView, R.id.button_add_note);
        View buttonBackground = ViewBindings.findChildViewById(rootView, R.id.button_background);
        ImageButton buttonCapture = ViewBindings.findChildViewById(rootView, R.id.button_capture);
        ImageButton buttonPlusToggle = ViewBindings.findChildViewById(rootView, R.id.button_plus_toggle);
        ClippableIcon capture = ViewBindings.findChildViewById(rootView, R.id.capture);
        View expandedBackground = ViewBindings.findChildViewById(rootView, R.id.expanded_background);
        ClippableIcon plusOverlay = ViewBindings.findChildViewById(rootView, R.id.plus_overlay);
        // All ten views are required; if one is missing, no partial binding is returned and the
        // exception names the layout.
        if (addBoard == null || addNote == null || buttonAddBoard == null || buttonAddNote == null
                || buttonBackground == null || buttonCapture == null || buttonPlusToggle == null
                || capture == null || expandedBackground == null || plusOverlay == null) {
            throw new NullPointerException("Missing required view in layout_plus_button");
        }
        // The constructor is private, so bind (directly or through inflate) is the only way to
        // create this binding.
        return new LayoutPlusButtonBinding(rootView, addBoard, addNote, buttonAddBoard, buttonAddNote,
                buttonBackground, buttonCapture, buttonPlusToggle, capture, expandedBackground, plusOverlay);
    }
}
