/*
 * Binds the notes product card layout, which has ten required children: a custom NoteColorsViews,
 * text views for counts, size, badge, title and description, an image, a product info block and a
 * retailers container. inflate creates the card tree, and bind resolves each child by id in a
 * fixed order, returning a binding only when all ten are found. The card root is exposed both as
 * rootView and as card.
 */
package com.quaranix.postit.feature.productlisting.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.quaranix.postit.R;
import com.quaranix.postit.feature.productlisting.ui.NoteColorsViews;

import androidx.viewbinding.ViewBindings;

public final class ItemProductListingNotesBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final TextView badge;

  public final MaterialCardView card;

  public final TextView description;

  public final ImageView image;

  public final NoteColorsViews noteColors;

  public final TextView noteCount;

  public final TextView padCount;

  public final ConstraintLayout productInfo;

  public final LinearLayout retailers;

  public final TextView size;

  public final TextView title;

  private ItemProductListingNotesBinding(MaterialCardView rootView,
      TextView badge, MaterialCardView card, TextView description,
      ImageView image, NoteColorsViews noteColors, TextView noteCount,
      TextView padCount, ConstraintLayout productInfo,
      LinearLayout retailers, TextView size, TextView title) {
    this.rootView = rootView;
    this.badge = badge;
    this.card = card;
    this.description = description;
    this.image = image;
    this.noteColors = noteColors;
    this.noteCount = noteCount;
    this.padCount = padCount;
    this.productInfo = productInfo;
    this.retailers = retailers;
    this.size = size;
    this.title = title;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ItemProductListingNotesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root; it is added to parent afterwards only when
   * attachToParent is true. Passing true with a null parent throws NullPointerException.
   */
  public static ItemProductListingNotesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_listing_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemProductListingNotesBinding bind(View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Lookups run in the order badge, description, image, note_colors, note_count, pad_count,
    // product_info, retailers, size, title. Each failed lookup exits with id still set to that
    // view's id. So a layout lacking both image and size reports image, because checking stops at
    // the first gap.
    missingId: {
      id = R.id.badge;
      TextView badge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, so it never triggers the missing-view
      // error. A root that is not a card throws ClassCastException instead.
      MaterialCardView card = (MaterialCardView) rootView;

      id = R.id.description;
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.note_colors;
      // Cast to the custom view type, so a note_colors view of another class throws
      // ClassCastException instead of being reported as missing.
      NoteColorsViews noteColors = (NoteColorsViews) ViewBindings.findChildViewById(rootView, id);
      if (noteColors == null) {
        break missingId;
      }

      id = R.id.note_count;
      TextView noteCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteCount == null) {
        break missingId;
      }

      id = R.id.pad_count;
      TextView padCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (padCount == null) {
        break missingId;
      }

      id = R.id.product_info;
      ConstraintLayout productInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (productInfo == null) {
        break missingId;
      }

      id = R.id.retailers;
      LinearLayout retailers = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (retailers == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemProductListingNotesBinding((MaterialCardView) rootView, badge, card,
          description, image, noteColors, noteCount, padCount, productInfo, retailers, size,
          title);
    }
    // Turns the id into its full resource name for the message, for example one ending in
    // id/image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
