/*
 * Binds the Trello export layout to its board pager, team spinner, export and cancel buttons,
 * progress bar, status text and open button. inflate always inflates detached, attaches only when
 * asked, and always finishes in bind, so a binding exists only once all seven views were found.
 */
package com.quaranix.postit.feature.trello.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/** Binding for the Trello export screen (fragment_trello_export): board pager, team, export, progress, cancel and open. */
public final class FragmentTrelloExportBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ViewPager2 boardPager;
    public final Spinner team;
    public final Button exportButton;
    public final ProgressBar trelloExportProgressBar;
    public final TextView trelloExportStatus;
    public final Button cancelButton;
    public final Button trelloExportOpen;

    private FragmentTrelloExportBinding(LinearLayout rootView, ViewPager2 boardPager, Spinner team, Button exportButton, ProgressBar trelloExportProgressBar,
            TextView trelloExportStatus, Button cancelButton, Button trelloExportOpen) {
        this.rootView = rootView;
        this.boardPager = boardPager;
        this.team = team;
        this.exportButton = exportButton;
        this.trelloExportProgressBar = trelloExportProgressBar;
        this.trelloExportStatus = trelloExportStatus;
        this.cancelButton = cancelButton;
        this.trelloExportOpen = trelloExportOpen;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, since addView is called on it
     * otherwise.
     */
    public static FragmentTrelloExportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_trello_export, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * All seven lookups run first and are checked together, so the exception says only that some
     * view is missing from fragment_trello_export, not which one; for example a layout lacking
     * just team fails with the same message as one lacking every view. The cast requires a
     * LinearLayout root.
     */
    public static FragmentTrelloExportBinding bind(View rootView) {
        ViewPager2 boardPager = ViewBindings.findChildViewById(rootView, R.id.boardPager);
        Spinner team = ViewBindings.findChildViewById(rootView, R.id.team);
        Button exportButton = ViewBindings.findChildViewById(rootView, R.id.exportButton);
        ProgressBar trelloExportProgressBar = ViewBindings.findChildViewById(rootView, R.id.trelloExportProgressBar);
        TextView trelloExportStatus = ViewBindings.findChildViewById(rootView, R.id.trelloExportStatus);
        Button cancelButton = ViewBindings.findChildViewById(rootView, R.id.cancelButton);
        Button trelloExportOpen = ViewBindings.findChildViewById(rootView, R.id.trelloExportOpen);
        // Any single null among the seven throws, so a partly filled binding is never built.
        if (boardPager == null || team == null || exportButton == null || trelloExportProgressBar == null || trelloExportStatus == null
                || cancelButton == null || trelloExportOpen == null) {
            throw new NullPointerException("Missing required view in fragment_trello_export");
        }
        return new FragmentTrelloExportBinding((LinearLayout) rootView, boardPager, team, exportButton, trelloExportProgressBar,
                trelloExportStatus, cancelButton, trelloExportOpen);
    }
}
