/*
 * Builds the view binding for one note row of the export review list. bind looks up the two
 * buttons, the image and the text among the root's children by id, and the private constructor
 * only stores what bind found, so every binding holds all four views. getRoot returns the root as
 * the LinearLayout it was cast to.
 */
package app.reviewnote.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.quaranix.postit.R;

/** Binding for a note row of the export review list (item_review_export_note). */
public final class ItemReviewExportNoteBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final View buttonAddText;

  public final View buttonEdit;

  public final ImageView imageNote;

  public final TextView textNote;

  private ItemReviewExportNoteBinding(LinearLayout rootView, View buttonAddText, View buttonEdit, ImageView imageNote,
      TextView textNote) {
    this.rootView = rootView;
    this.buttonAddText = buttonAddText;
    this.buttonEdit = buttonEdit;
    this.imageNote = imageNote;
    this.textNote = textNote;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemReviewExportNoteBinding bind(View rootView) {
    View buttonAddText = ViewBindings.findChildViewById(rootView, R.id.button_add_text);
    View buttonEdit = ViewBindings.findChildViewById(rootView, R.id.button_edit);
    ImageView imageNote = ViewBindings.findChildViewById(rootView, R.id.image_note);
    TextView textNote = ViewBindings.findChildViewById(rootView, R.id.text_note);
    // All four views are required: if any lookup returns null, this throws NullPointerException
    // naming the layout, so no binding is left with a null field.
    if (buttonAddText == null || buttonEdit == null || imageNote == null || textNote == null) {
      throw new NullPointerException("Missing required view in item_review_export_note");
    }
    // The root is cast to LinearLayout without a check, so a root of another view type throws
    // ClassCastException here.
    return new ItemReviewExportNoteBinding((LinearLayout) rootView, buttonAddText, buttonEdit, imageNote, textNote);
  }
}
