/*
 * Binds the Lucid export's folder step. The inflate method creates the layout and hands it to
 * bind, which looks up nine views below the root. One of those views is the included board
 * summary, whose four children are wrapped in a nested BoardSummaryBinding. All nine are checked
 * together before anything is built, so a missing one fails with a single shared message. The root
 * is then cast to LinearLayout.
 */
package com.quaranix.postit.feature.lucid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

import app.ui.summary.BoardSummaryBinding;

/** Binding for the Lucid export's folder step (fragment_lucid_export_select_folder): board summary, folders, progress, done, open and share. */
public final class FragmentLucidExportSelectFolderBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialToolbar toolbar;
    public final TextView titleText;
    /**
     * This is a nested binding over the included summary layout, and its views belong to this
     * screen's view tree.
     */
    public final BoardSummaryBinding summaryBinding;
    public final RecyclerView list;
    public final TextView emptyText;
    public final ProgressBar progressBar;
    public final TextView doneMessage;
    public final Button primaryButton;
    public final Button secondaryButton;

    private FragmentLucidExportSelectFolderBinding(LinearLayout rootView, MaterialToolbar toolbar, TextView titleText,
            BoardSummaryBinding summaryBinding, RecyclerView list, TextView emptyText, ProgressBar progressBar, TextView doneMessage, Button primaryButton, Button secondaryButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.summaryBinding = summaryBinding;
        this.list = list;
        this.emptyText = emptyText;
        this.progressBar = progressBar;
        this.doneMessage = doneMessage;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentLucidExportSelectFolderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach set to false, so the parent only shapes the root's
        // layout params. Attaching happens below and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_lucid_export_select_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentLucidExportSelectFolderBinding bind(View rootView) {
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text);
        // The summary is kept as a plain View here. It is cast to ConstraintLayout only when the
        // summary binding is built, so its root must be of that type.
        View summary = ViewBindings.findChildViewById(rootView, R.id.board_summary);
        RecyclerView list = ViewBindings.findChildViewById(rootView, R.id.list);
        TextView emptyText = ViewBindings.findChildViewById(rootView, R.id.empty_text);
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
        TextView doneMessage = ViewBindings.findChildViewById(rootView, R.id.done_message);
        // primaryButton and secondaryButton are the views with the ids buttonOpenBoard and
        // buttonShareLink; the field names do not follow the ids.
        Button primaryButton = ViewBindings.findChildViewById(rootView, R.id.buttonOpenBoard);
        Button secondaryButton = ViewBindings.findChildViewById(rootView, R.id.buttonShareLink);
        if (toolbar == null || titleText == null || summary == null || list == null || emptyText == null || progressBar == null || doneMessage == null
                || primaryButton == null || secondaryButton == null) {
            throw new NullPointerException("Missing required view in fragment_lucid_export_select_folder");
        }
        // The summary's children are looked up under the included summary, not the screen root.
        BoardSummaryBinding summaryBinding = new BoardSummaryBinding((ConstraintLayout) summary, summary.findViewById(R.id.name),
                summary.findViewById(R.id.notes_with_text), summary.findViewById(R.id.notes_without_text), summary.findViewById(R.id.thumbnail));
        // The screen root must be a LinearLayout. This cast runs after all lookups, so a wrong
        // root type surfaces as a ClassCastException rather than the missing-view message.
        return new FragmentLucidExportSelectFolderBinding((LinearLayout) rootView, toolbar, titleText, summaryBinding, list, emptyText,
                progressBar, doneMessage, primaryButton, secondaryButton);
    }
}
