/*
 * Holds the board container's views, which BoardContainerFragment drives: the app bar with the
 * board's name, the rename field and its error text, and the board fragment's container below.
 * Every reference comes through the public constructor; this class does no lookup of its own.
 */
package com.quaranix.postit.feature.board.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.common.ui.FocusClearingEditText;
import com.quaranix.postit.common.ui.iconswitch.IconSwitch;

/**
 * Binding of fragment_board_container (the board screen's container), as app.board4's
 * BoardContainerInflater builds it: the top bar with the board's name, its rename field, and the
 * board below.
 */
public final class FragmentBoardContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Its bottom edge becomes the top inset the board keeps clear of, and the fragment raises its
   * elevation to 4dp (scaled by density) while board content scrolls under it.
   */
  @NonNull
  public final AppBarLayout appBar;

  /**
   * BoardFragment is added here on first creation only; isBoardVisible toggles its visibility.
   */
  @NonNull
  public final FragmentContainerView childFragmentContainer;

  /**
   * Its visibility marks rename mode. The name checks refuse a name only while it is visible, and
   * board-info updates then leave nameInput alone so typing is not overwritten.
   */
  @NonNull
  public final ConstraintLayout editName;

  /**
   * Gets either the empty-name or the too-long message; the error container around it is found
   * separately by ID.
   */
  @NonNull
  public final TextView errorInfo;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView name;

  @NonNull
  public final FocusClearingEditText nameInput;

  @NonNull
  public final View overlay;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final IconSwitch toggle;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * A tap on it opens the rename field.
   */
  @NonNull
  public final LinearLayout toolbarTitle;

  public FragmentBoardContainerBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull FragmentContainerView childFragmentContainer, @NonNull ConstraintLayout editName,
      @NonNull TextView errorInfo, @NonNull TextView info, @NonNull TextView name,
      @NonNull FocusClearingEditText nameInput, @NonNull View overlay, @NonNull TextView subtitle,
      @NonNull IconSwitch toggle, @NonNull MaterialToolbar toolbar, @NonNull LinearLayout toolbarTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.childFragmentContainer = childFragmentContainer;
    this.editName = editName;
    this.errorInfo = errorInfo;
    this.info = info;
    this.name = name;
    this.nameInput = nameInput;
    this.overlay = overlay;
    this.subtitle = subtitle;
    this.toggle = toggle;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
