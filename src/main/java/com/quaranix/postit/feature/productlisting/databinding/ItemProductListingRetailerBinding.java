/*
 * Binds the retailer row layout. bind finds a divider, a logo image and a name label under a
 * FrameLayout root, and throws with the id of the first one that is absent.
 */
package com.quaranix.postit.feature.productlisting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

import androidx.viewbinding.ViewBindings;

public final class ItemProductListingRetailerBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * Kept as a plain View, so bind applies no cast and accepts any view type that has the divider
   * id.
   */
  public final View divider;

  public final ImageView logo;

  public final TextView name;

  private ItemProductListingRetailerBinding(FrameLayout rootView, View divider,
      ImageView logo, TextView name) {
    this.rootView = rootView;
    this.divider = divider;
    this.logo = logo;
    this.name = name;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemProductListingRetailerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the root unattached so the parent's layout params apply, then adds it to parent only
   * when attachToParent is true. In that case parent must be non-null.
   */
  public static ItemProductListingRetailerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_listing_retailer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemProductListingRetailerBinding bind(View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Lookup order is divider, logo, name, so for a row missing both logo and name the error names
    // logo.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The root cast happens last, after all three children are found. A root that is not a
      // FrameLayout then throws ClassCastException.
      return new ItemProductListingRetailerBinding((FrameLayout) rootView, divider, logo, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
