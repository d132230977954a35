/*
 * Binds the banner item layout, whose only required child is one image view, and exposes the
 * constraint layout root.
 */
package com.quaranix.postit.feature.productlisting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

import androidx.viewbinding.ViewBindings;

public final class ItemProductListingBannerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView image;

  private ItemProductListingBannerBinding(ConstraintLayout rootView,
      ImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemProductListingBannerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached so it keeps the parent's layout params. When attachToParent
   * is set it is added by hand, which needs a non-null parent.
   */
  public static ItemProductListingBannerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_listing_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, the missing-view check is inline rather than a labelled block. If the
   * root is not a ConstraintLayout, the cast throws ClassCastException after the image is found.
   */
  public static ItemProductListingBannerBinding bind(View rootView) {
    int id;
    id = R.id.image;
    ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (image == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ItemProductListingBannerBinding((ConstraintLayout) rootView, image);
  }
}
