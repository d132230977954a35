/*
 * Binds the contact card item layout. bind finds the contact button and label under the card root
 * and exposes that root twice, as rootView and as card. Both inflate methods end in bind, so they
 * share its checks.
 */
package com.quaranix.postit.feature.productlisting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.quaranix.postit.R;

import androidx.viewbinding.ViewBindings;

public final class ItemProductListingContactBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final MaterialButton actionContact;

  public final MaterialCardView card;

  public final TextView label;

  private ItemProductListingContactBinding(MaterialCardView rootView,
      MaterialButton actionContact, MaterialCardView card,
      TextView label) {
    this.rootView = rootView;
    this.actionContact = actionContact;
    this.card = card;
    this.label = label;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ItemProductListingContactBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater keeps the parent's layout params without attaching. The view is
   * added to parent only when attachToParent is set, which then requires a non-null parent.
   */
  public static ItemProductListingContactBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_listing_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemProductListingContactBinding bind(View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Lookups run button first, then label. A missing button stops the search, so the error names
    // action_contact even if label is also absent.
    missingId: {
      id = R.id.action_contact;
      MaterialButton actionContact = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionContact == null) {
        break missingId;
      }

      // This is a cast of the root itself, so a root that is not a MaterialCardView throws
      // ClassCastException rather than the missing-view error.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ItemProductListingContactBinding((MaterialCardView) rootView, actionContact, card,
          label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
