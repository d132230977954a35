/*
 * Holds the five action rows of the board's actions sheet. bind finds them in one pass under a
 * root that must be a LinearLayout, and the public constructor also lets callers pass ready views.
 */
package com.quaranix.postit.feature.board.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

/**
 * Binding of dialog_board_actions (the board's actions sheet): the views its fragment and
 * app.board4.BoardStateCollector look up.
 */
public final class DialogBoardActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView showCaptures;

  @NonNull
  public final TextView createGroup;

  @NonNull
  public final TextView duplicateBoard;

  @NonNull
  public final TextView cloudSync;

  @NonNull
  public final TextView ocrButton;

  /**
   * Stores the references exactly as given.
   */
  public DialogBoardActionsBinding(@NonNull LinearLayout rootView, @NonNull TextView showCaptures,
      @NonNull TextView createGroup, @NonNull TextView duplicateBoard, @NonNull TextView cloudSync,
      @NonNull TextView ocrButton) {
    this.rootView = rootView;
    this.showCaptures = showCaptures;
    this.createGroup = createGroup;
    this.duplicateBoard = duplicateBoard;
    this.cloudSync = cloudSync;
    this.ocrButton = ocrButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoardActionsBinding bind(@NonNull View rootView) {
    // The root is cast to LinearLayout, so a root of another type throws ClassCastException. Each
    // row is found with findViewById, which also matches the root itself.
    return new DialogBoardActionsBinding((LinearLayout) rootView, rootView.findViewById(R.id.show_captures),
        rootView.findViewById(R.id.create_group), rootView.findViewById(R.id.duplicate_board),
        rootView.findViewById(R.id.cloud_sync), rootView.findViewById(R.id.ocr_button));
  }
}
