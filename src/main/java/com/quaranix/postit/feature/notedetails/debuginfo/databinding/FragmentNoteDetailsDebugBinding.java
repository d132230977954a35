/*
 * Holds the note debug screen's root, toolbar, scroll view and report button alongside the nested
 * bindings of its sections, so a section's rows are reached through that section's own binding
 * object rather than through views.
 */
package com.quaranix.postit.feature.notedetails.debuginfo.databinding;

import android.view.View;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.binding.ActivityLayoutBinding;
import editsbinding.DebugEditsBinding;
import notebinding.DebugNoteBinding;
import notebinding.DebugOcrBinding;

/**
 * Binding for the note debug screen (fragment_note_details_debug), as DebugBindingInflater builds
 * it: the note, layout, OCR and edits sections and the report button.
 */
public final class FragmentNoteDetailsDebugBinding implements ViewBinding {
    /**
     * Public here, and getRoot returns this same object typed only as View.
     */
    public final CoordinatorLayout root;
    public final Button actionBugReport;
    public final AppBarLayout appBar;
    /**
     * The four sections are bindings, not views; each one exposes its own rows.
     */
    public final DebugEditsBinding edits;
    public final ActivityLayoutBinding layout;
    public final DebugNoteBinding note;
    public final DebugOcrBinding ocr;
    public final NestedScrollView scrollView;
    public final MaterialToolbar toolbar;

    /**
     * No null checks are made: every field is final and holds exactly the reference passed in
     * here.
     */
    public FragmentNoteDetailsDebugBinding(CoordinatorLayout root, Button actionBugReport, AppBarLayout appBar, DebugEditsBinding edits,
            ActivityLayoutBinding layout, DebugNoteBinding note, DebugOcrBinding ocr, NestedScrollView scrollView, MaterialToolbar toolbar) {
        this.root = root;
        this.actionBugReport = actionBugReport;
        this.appBar = appBar;
        this.edits = edits;
        this.layout = layout;
        this.note = note;
        this.ocr = ocr;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
