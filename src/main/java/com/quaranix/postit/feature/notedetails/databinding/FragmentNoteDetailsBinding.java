/*
 * Groups the note details screen's views into one object built at inflation, so code reaches each
 * view through a field instead of a lookup; getRoot returns the ConstraintLayout passed in as
 * rootView.
 */
package com.quaranix.postit.feature.notedetails.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.feature.notedetails.FavoriteButton;
import com.quaranix.postit.feature.notedetails.GroupTitleView;
import com.quaranix.postit.feature.notedetails.NoteDetailsRecyclerView;

/**
 * Binding of fragment_note_details (the note details screen); notedetails.NoteDetailsBindingInflater
 * builds it.
 */
public final class FragmentNoteDetailsBinding implements ViewBinding {
  /**
   * Private, unlike the other fields, so callers reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final ImageButton actionDelete;
  @NonNull
  public final ImageButton actionEdit;
  @NonNull
  public final FavoriteButton actionFavorite;
  @NonNull
  public final Button actionSelectNote;
  @NonNull
  public final Button actionShowInBoard;
  @NonNull
  public final ConstraintLayout bottomBar;
  @NonNull
  public final View noteDummy;
  @NonNull
  public final NoteDetailsRecyclerView recyclerView;
  @NonNull
  public final MaterialToolbar toolbar;
  @NonNull
  public final GroupTitleView toolbarTitle;

  public FragmentNoteDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton actionDelete,
      @NonNull ImageButton actionEdit, @NonNull FavoriteButton actionFavorite, @NonNull Button actionSelectNote,
      @NonNull Button actionShowInBoard, @NonNull ConstraintLayout bottomBar, @NonNull View noteDummy,
      @NonNull NoteDetailsRecyclerView recyclerView, @NonNull MaterialToolbar toolbar, @NonNull GroupTitleView toolbarTitle) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
    this.actionFavorite = actionFavorite;
    this.actionSelectNote = actionSelectNote;
    this.actionShowInBoard = actionShowInBoard;
    this.bottomBar = bottomBar;
    this.noteDummy = noteDummy;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Part of the ViewBinding contract; it returns the same layout on every call because rootView is
   * final.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
