/*
 * Binds one group row of the export review list. bind looks up the five child views by id in an
 * inflated root and hands them to the private constructor, so callers reach the views through the
 * public fields. A missing child view makes bind throw NullPointerException naming the layout, and
 * a root that is not a LinearLayout fails the cast.
 */
package app.reviewgroup.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.quaranix.postit.R;

/** Binding for a group row of the export review list (item_review_export_group). */
public final class ItemReviewExportGroupBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imageExpand;

  public final ImageView imageFirstNote;

  public final TextView textGroupName;

  public final TextView textNotesSummary;

  /**
   * Declared as a plain View, so any view type with this id satisfies bind.
   */
  public final View viewSecondNote;

  private ItemReviewExportGroupBinding(LinearLayout rootView, ImageView imageExpand, ImageView imageFirstNote,
      TextView textGroupName, TextView textNotesSummary, View viewSecondNote) {
    this.rootView = rootView;
    this.imageExpand = imageExpand;
    this.imageFirstNote = imageFirstNote;
    this.textGroupName = textGroupName;
    this.textNotesSummary = textNotesSummary;
    this.viewSecondNote = viewSecondNote;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemReviewExportGroupBinding bind(View rootView) {
    ImageView imageExpand = ViewBindings.findChildViewById(rootView, R.id.image_expand);
    ImageView imageFirstNote = ViewBindings.findChildViewById(rootView, R.id.image_first_note);
    TextView textGroupName = ViewBindings.findChildViewById(rootView, R.id.text_group_name);
    TextView textNotesSummary = ViewBindings.findChildViewById(rootView, R.id.text_notes_summary);
    View viewSecondNote = ViewBindings.findChildViewById(rootView, R.id.view_second_note);
    // All lookups finish before the check, and a single missing view is enough to reject the row,
    // so no binding is ever half-made.
    if (imageExpand == null || imageFirstNote == null || textGroupName == null || textNotesSummary == null
        || viewSecondNote == null) {
      throw new NullPointerException("Missing required view in item_review_export_group");
    }
    return new ItemReviewExportGroupBinding((LinearLayout) rootView, imageExpand, imageFirstNote, textGroupName,
        textNotesSummary, viewSecondNote);
  }
}
