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

/**
 * View binding for a detail screen with a toolbar, title texts, two progress bars, two buttons, a
 * list and an included empty state.
 */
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
   * Arguments come in a fixed order unlike the field order; callers must keep the same order, as
   * swapped views of one type would still compile.
   */
  public DetailScreenBinding(LinearLayout arg1, Button arg2, Button arg3, AppBarLayout arg4, BoardSummaryBinding arg5, TextView arg6, ProgressBar arg7, ProgressBar arg8, RecyclerView arg9, TextView arg10, TextView arg11, com.google.android.material.appbar.MaterialToolbar arg12) {
    super();
    this.root = arg1;
    this.primaryButton = arg2;
    this.secondaryButton = arg3;
    this.appBar = arg4;
    this.emptyState = arg5;
    this.titleText = arg6;
    this.loadingBar = arg7;
    this.syncBar = arg8;
    this.list = arg9;
    this.subtitleText = arg10;
    this.countText = arg11;
    this.toolbar = arg12;
  }

  @Override
  public final View getRoot() {
    // The outer linear layout is the root.
    return this.root;
  }
}
