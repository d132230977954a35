package com.quaranix.postit.feature.board.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

/**
 * Binding of fragment_board_container (the board screen's container): the views its fragment and
 * the board's callbacks look up.
 */
public final class FragmentBoardContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout boardBar;

  @NonNull
  public final FragmentContainerView childFragmentContainer;

  @NonNull
  public final FrameLayout inboxBar;

  @NonNull
  public final ProgressBar progressBar;

  public FragmentBoardContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout boardBar,
      @NonNull FragmentContainerView childFragmentContainer, @NonNull FrameLayout inboxBar,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.boardBar = boardBar;
    this.childFragmentContainer = childFragmentContainer;
    this.inboxBar = inboxBar;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBoardContainerBinding bind(@NonNull View rootView) {
    return new FragmentBoardContainerBinding((FrameLayout) rootView, rootView.findViewById(R.id.board_bar),
        rootView.findViewById(R.id.child_fragment_container), rootView.findViewById(R.id.inbox_bar),
        rootView.findViewById(R.id.progress_bar));
  }
}
