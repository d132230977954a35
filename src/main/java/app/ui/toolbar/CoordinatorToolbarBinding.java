/*
 * Holds a CoordinatorLayout root with a list and a toolbar; the constructor stores them unchecked,
 * and getRoot returns the root.
 */
package app.ui.toolbar;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;

public final class CoordinatorToolbarBinding implements ViewBinding {
  public final CoordinatorLayout rootView;

  public final RecyclerView list;

  public final com.google.android.material.appbar.MaterialToolbar toolbar;

  public CoordinatorToolbarBinding(CoordinatorLayout rootView, RecyclerView list, com.google.android.material.appbar.MaterialToolbar toolbar) {
    super();
    this.rootView = rootView;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  public final View getRoot() {
    return this.rootView;
  }
}
