/*
 * Holds the board screen's views under a CoordinatorLayout root. This class has no bind or
 * inflate, so whoever builds it must pass every view to the public constructor, which stores them
 * as given. newGroupPopup is a ViewStub, a lazy placeholder whose layout is inflated only when
 * needed.
 */
package com.quaranix.postit.feature.board.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.common.ui.canvasview.CanvasView;
import com.quaranix.postit.common.ui.plusbutton.PlusButton;

/**
 * Binding of fragment_board (the board screen); app.board4's inflate builds it.
 */
public final class FragmentBoardBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View basicPlusButton;

  @NonNull
  public final CanvasView canvasView;

  @NonNull
  public final TextView cloudSyncStatus;

  /**
   * Once a ViewStub is inflated it removes itself from the hierarchy, so this field then refers to
   * a detached stub rather than the popup.
   */
  @NonNull
  public final ViewStub newGroupPopup;

  @NonNull
  public final View newGroupPopupOverlay;

  @NonNull
  public final PlusButton plusButton;

  @NonNull
  public final View topBar;

  @NonNull
  public final View touchStealer;

  @NonNull
  public final ImageView transitionCaptureImage;

  /**
   * There is no lookup or check here; the caller is responsible for passing the right view for
   * each slot.
   */
  public FragmentBoardBinding(@NonNull CoordinatorLayout rootView, @NonNull View basicPlusButton,
      @NonNull CanvasView canvasView,
      @NonNull TextView cloudSyncStatus, @NonNull ViewStub newGroupPopup,
      @NonNull View newGroupPopupOverlay, @NonNull PlusButton plusButton,
      @NonNull View topBar, @NonNull View touchStealer,
      @NonNull ImageView transitionCaptureImage) {
    this.rootView = rootView;
    this.basicPlusButton = basicPlusButton;
    this.canvasView = canvasView;
    this.cloudSyncStatus = cloudSyncStatus;
    this.newGroupPopup = newGroupPopup;
    this.newGroupPopupOverlay = newGroupPopupOverlay;
    this.plusButton = plusButton;
    this.topBar = topBar;
    this.touchStealer = touchStealer;
    this.transitionCaptureImage = transitionCaptureImage;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
