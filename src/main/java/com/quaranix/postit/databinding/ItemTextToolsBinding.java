/*
 * Puts the text tools layout into a given parent and finds the close-keyboard button, the
 * list-style and typeface popup buttons and the alignment toggle group by id. It exposes them as
 * fields, with the parent as root. inflate must run before these views exist; bind alone fits when
 * the layout is already in place.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quaranix.postit.R;
import com.quaranix.postit.feature.noteeditor.PopupButton;

/** Binding for the note editor's text tools (item_text_tools, merged into TextToolsView). */
public final class ItemTextToolsBinding implements ViewBinding {
    private final View rootView;
    public final ImageButton actionCloseKeyboard;
    public final PopupButton actionListStyle;
    public final PopupButton actionTypeface;
    public final MaterialButtonToggleGroup textAlignmentGroup;

    private ItemTextToolsBinding(View rootView, ImageButton actionCloseKeyboard, PopupButton actionListStyle,
            PopupButton actionTypeface, MaterialButtonToggleGroup textAlignmentGroup) {
        this.rootView = rootView;
        this.actionCloseKeyboard = actionCloseKeyboard;
        this.actionListStyle = actionListStyle;
        this.actionTypeface = actionTypeface;
        this.textAlignmentGroup = textAlignmentGroup;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ItemTextToolsBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent, this form of inflate attaches the inflated views to the parent,
        // so the lookups below search the parent and the parent becomes the binding's root; a
        // second call would add the views again.
        inflater.inflate(R.layout.item_text_tools, parent);
        return bind(parent);
    }

    public static ItemTextToolsBinding bind(View rootView) {
        ImageButton actionCloseKeyboard = ViewBindings.findChildViewById(rootView, R.id.action_close_keyboard);
        PopupButton actionListStyle = ViewBindings.findChildViewById(rootView, R.id.action_list_style);
        PopupButton actionTypeface = ViewBindings.findChildViewById(rootView, R.id.action_typeface);
        MaterialButtonToggleGroup textAlignmentGroup = ViewBindings.findChildViewById(rootView, R.id.text_alignment_group);
        // All four views are required; if any one is missing, bind throws before a partial binding
        // can be used.
        if (actionCloseKeyboard == null || actionListStyle == null || actionTypeface == null || textAlignmentGroup == null) {
            throw new NullPointerException("Missing required view in item_text_tools");
        }
        return new ItemTextToolsBinding(rootView, actionCloseKeyboard, actionListStyle, actionTypeface, textAlignmentGroup);
    }
}
