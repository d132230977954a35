/*
 * Wraps a board page layout with its thumbnail image and its name, lists and cards text views. As
 * with the export screen binding, inflate inflates detached, adds the root itself when asked and
 * defers to bind, which collects all four views before checking them.
 */
package com.quaranix.postit.feature.trello.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/** Binding for a board page of the Trello export screen (item_trello_export_board): thumbnail, name, lists and cards. */
public final class ItemTrelloExportBoardBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView thumbnail;
    public final TextView name;
    public final TextView lists;
    public final TextView cards;

    private ItemTrelloExportBoardBinding(LinearLayout rootView, ImageView thumbnail, TextView name, TextView lists, TextView cards) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
        this.name = name;
        this.lists = lists;
        this.cards = cards;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTrelloExportBoardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_trello_export_board, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each of the four lookups runs whatever the earlier ones returned, and one combined check
     * then throws a NullPointerException naming only the layout, so a missing cards view and a
     * missing thumbnail give the same message. The root must be a LinearLayout for the cast.
     */
    public static ItemTrelloExportBoardBinding bind(View rootView) {
        ImageView thumbnail = ViewBindings.findChildViewById(rootView, R.id.thumbnail);
        TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
        TextView lists = ViewBindings.findChildViewById(rootView, R.id.lists);
        TextView cards = ViewBindings.findChildViewById(rootView, R.id.cards);
        if (thumbnail == null || name == null || lists == null || cards == null) {
            throw new NullPointerException("Missing required view in item_trello_export_board");
        }
        return new ItemTrelloExportBoardBinding((LinearLayout) rootView, thumbnail, name, lists, cards);
    }
}
