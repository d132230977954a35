/*
 * Holds the views of a screen rooted in a LinearLayout: an app bar with a toolbar, title, subtitle
 * and count texts, a list, a loading bar and a sync bar, two buttons, and a nested
 * BoardSummaryBinding for the empty state. The constructor only stores what it receives, and
 * getRoot returns the LinearLayout.
 */
package app.ui.list;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.ui.summary.BoardSummaryBinding;
import androidx.viewbinding.ViewBinding;

public final class DetailScreenBinding implements ViewBinding {
  public final AppBarLayout appBar;

  public final TextView countText;

  public final BoardSummaryBinding emptyState;

  public final RecyclerView list;

  public final ProgressBar loadingBar;

  public final Button primaryButton;

  public final LinearLayout root;

  public final Button secondaryButton;

  public final TextView subtitleText;

  public final ProgressBar syncBar;

  public final TextView titleText;

  public final com.google.android.material.appbar.MaterialToolbar toolbar;

  /**
   * Arguments follow this order, not the order of the fields. Two Buttons, two ProgressBars and
   * three TextViews share types, so swapping any pair still compiles but binds the wrong view.
   */
  public DetailScreenBinding(LinearLayout root, Button primaryButton, Button secondaryButton, AppBarLayout appBar, BoardSummaryBinding emptyState, TextView titleText, ProgressBar loadingBar, ProgressBar syncBar, RecyclerView list, TextView subtitleText, TextView countText, com.google.android.material.appbar.MaterialToolbar toolbar) {
    super();
    this.root = root;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.appBar = appBar;
    this.emptyState = emptyState;
    this.titleText = titleText;
    this.loadingBar = loadingBar;
    this.syncBar = syncBar;
    this.list = list;
    this.subtitleText = subtitleText;
    this.countText = countText;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return this.root;
  }
}
