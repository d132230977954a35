package app.ui.list;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for a coordinator layout with an app bar, toolbar and list.
 */
public final class ListToolbarBinding implements ViewBinding {
  public final AppBarLayout appBar;

  public final CoordinatorLayout rootView;

  public final RecyclerView list;

  public final com.google.android.material.appbar.MaterialToolbar toolbar;

  public ListToolbarBinding(CoordinatorLayout arg1, AppBarLayout arg2, RecyclerView arg3, com.google.android.material.appbar.MaterialToolbar arg4) {
    super();
    this.rootView = arg1;
    this.appBar = arg2;
    this.list = arg3;
    this.toolbar = arg4;
  }

  @Override
  public final View getRoot() {
    // The coordinator layout is the root handed back to the host.
    return this.rootView;
  }
}
