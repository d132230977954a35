/*
 * Holds a CoordinatorLayout root together with its app bar, toolbar and list; getRoot returns that
 * root.
 */
package app.ui.list;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

public final class ListToolbarBinding implements ViewBinding {
  public final AppBarLayout appBar;

  public final CoordinatorLayout rootView;

  public final RecyclerView list;

  public final com.google.android.material.appbar.MaterialToolbar toolbar;

  /**
   * The constructor stores the four views as given and does not check that they belong to
   * rootView.
   */
  public ListToolbarBinding(CoordinatorLayout rootView, AppBarLayout appBar, RecyclerView list, com.google.android.material.appbar.MaterialToolbar toolbar) {
    super();
    this.rootView = rootView;
    this.appBar = appBar;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return this.rootView;
  }
}
