/*
 * Wraps the inflated OCR edit dialog layout, holding its root, the note image and the editable
 * recognised text. The inflate method builds the whole binding in one call and throws if either
 * child view is absent.
 */
package com.quaranix.postit.feature.export.databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.quaranix.postit.R;

/** Binding for the dialog that edits a note's recognised text (fragment_edit_ocr). */
public final class FragmentEditOcrBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imageNote;

  public final EditText ocrText;

  private FragmentEditOcrBinding(LinearLayout rootView, ImageView imageNote, EditText ocrText) {
    this.rootView = rootView;
    this.imageNote = imageNote;
    this.ocrText = ocrText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentEditOcrBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root is inflated on its own and attached nowhere; the caller
    // decides where it goes.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_edit_ocr, null, false);
    ImageView imageNote = ViewBindings.findChildViewById(root, R.id.image_note);
    EditText ocrText = ViewBindings.findChildViewById(root, R.id.ocr_text);
    // Both children are checked together, so the exception message does not say which one is
    // missing.
    if (imageNote == null || ocrText == null) {
      throw new NullPointerException("Missing required view in fragment_edit_ocr");
    }
    return new FragmentEditOcrBinding(root, imageNote, ocrText);
  }
}
