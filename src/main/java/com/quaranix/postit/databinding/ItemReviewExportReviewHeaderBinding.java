/*
 * Inflates the export review header, a layout made of a single TextView, and exposes that view
 * both as the root and as the header text field.
 */
package com.quaranix.postit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaranix.postit.R;

/** Binding for the export review list's header row (item_review_export_review_header). */
public final class ItemReviewExportReviewHeaderBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView textViewReviewHeader;

  private ItemReviewExportReviewHeaderBinding(TextView rootView) {
    this.rootView = rootView;
    // The header text view is the root itself, so both fields point at the same view.
    this.textViewReviewHeader = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ItemReviewExportReviewHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params; attaching waits for attachToParent.
    View root = inflater.inflate(R.layout.item_review_export_review_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ItemReviewExportReviewHeaderBinding((TextView) root);
  }
}
