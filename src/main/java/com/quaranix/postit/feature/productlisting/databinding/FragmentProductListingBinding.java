/*
 * Binds the product listing screen layout to typed fields. inflate builds the view tree from the
 * layout resource, and bind looks up the app bar, list, title and toolbar by id, failing fast if
 * any is absent. The root coordinator layout also serves as the coordinatorLayout field.
 */
package com.quaranix.postit.feature.productlisting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.quaranix.postit.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentProductListingBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * Same object as rootView, because bind casts the root rather than searching for it.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final RecyclerView recyclerView;

  public final TextView title;

  public final MaterialToolbar toolbar;

  private FragmentProductListingBinding(CoordinatorLayout rootView,
      AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout,
      RecyclerView recyclerView, TextView title,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.recyclerView = recyclerView;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static FragmentProductListingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is passed false, so the parent only supplies layout params, and the root is added
   * by hand when asked. If attachToParent is true and parent is null, addView throws.
   */
  public static FragmentProductListingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_product_listing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentProductListingBinding bind(View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // The id variable holds the last id looked up, so the error names the first absent view in
    // lookup order. For example, if recycler_view is missing, checking stops there and title and
    // toolbar are never searched.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentProductListingBinding((CoordinatorLayout) rootView, appBarLayout,
          coordinatorLayout, recyclerView, title, toolbar);
    }
    // getResourceName returns the full package:type/entry form, for example a name ending in
    // id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
