/*
 * Binds the thirteen views of the capture preview layout to typed fields. bind looks up each id
 * from a fixed array under the root and collects the results in a View array whose positions match
 * both the id order and the constructor's casts. The constructor then takes each entry by index.
 */
package com.quaranix.postit.feature.capturepreview.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.canvasview.CanvasView;

/**
 * Binding of fragment_capturepreview and its reverse-landscape twin (the capture preview screen).
 */
public final class FragmentCapturepreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton actionCancelCornerEdit;

  @NonNull
  public final Button actionCreate;

  @NonNull
  public final ImageButton actionDeleteCorner;

  @NonNull
  public final Button actionRetake;

  @NonNull
  public final ImageButton actionSaveCornerEdit;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final EditText boardName;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final CanvasView canvasView;

  @NonNull
  public final ProgressBar createProgress;

  @NonNull
  public final LinearLayout editBar;

  @NonNull
  public final TextView help;

  @NonNull
  public final TextView noNotesFound;

  /**
   * Index order must match the ids array in bind; adding or reordering an id there without
   * changing these casts puts views into the wrong fields or throws ClassCastException.
   */
  private FragmentCapturepreviewBinding(@NonNull FrameLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.actionCancelCornerEdit = (ImageButton) views[0];
    this.actionCreate = (Button) views[1];
    this.actionDeleteCorner = (ImageButton) views[2];
    this.actionRetake = (Button) views[3];
    this.actionSaveCornerEdit = (ImageButton) views[4];
    this.appBar = (AppBarLayout) views[5];
    this.boardName = (EditText) views[6];
    this.bottomBar = (LinearLayout) views[7];
    this.canvasView = (CanvasView) views[8];
    this.createProgress = (ProgressBar) views[9];
    this.editBar = (LinearLayout) views[10];
    this.help = (TextView) views[11];
    this.noNotesFound = (TextView) views[12];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /** Fails naming the first view the layout lacks. */
  @NonNull
  public static FragmentCapturepreviewBinding bind(@NonNull View rootView) {
    // Same order as the constructor's indexes: 0 for action_cancel_corner_edit through 12 for
    // no_notes_found.
    int[] ids = {
        R.id.action_cancel_corner_edit, R.id.action_create, R.id.action_delete_corner, R.id.action_retake,
        R.id.action_save_corner_edit, R.id.app_bar, R.id.board_name, R.id.bottom_bar, R.id.canvas_view,
        R.id.create_progress, R.id.edit_bar, R.id.help, R.id.no_notes_found,
    };
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // Searches below the root only; the loop stops at the first null, so ids after it are not
      // looked up.
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // Every slot is non-null here; the cast needs the layout root to be a FrameLayout.
    return new FragmentCapturepreviewBinding((FrameLayout) rootView, views);
  }
}
