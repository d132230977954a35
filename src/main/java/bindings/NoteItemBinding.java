/*
 * Binds the inflated note-details item view. bind looks up the image, the OCR input, the progress
 * bar and the two buttons by id under the given root, and keeps them with the root in final
 * fields. Every child is required, so a layout lacking any of them fails in bind rather than
 * later, when a field is used.
 */
package bindings;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.GrowingSquareImageView;
import com.quaranix.postit.feature.notedetails.OcrInputEditText;

/**
 * Binding of item_note_details (one note of the note details carousel).
 */
public final class NoteItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;
  @NonNull
  public final GrowingSquareImageView image;
  @NonNull
  public final OcrInputEditText ocrInput;
  @NonNull
  public final ProgressBar progressBar;
  @NonNull
  public final MaterialButton primaryButton;
  @NonNull
  public final MaterialButton secondaryButton;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private NoteItemBinding(@NonNull ConstraintLayout root, @NonNull GrowingSquareImageView image,
      @NonNull OcrInputEditText ocrInput, @NonNull ProgressBar progressBar, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton) {
    this.root = root;
    this.image = image;
    this.ocrInput = ocrInput;
    this.progressBar = progressBar;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Looks up each child beneath rootView by its id; rootView must already be inflated from the
   * item layout.
   */
  @NonNull
  public static NoteItemBinding bind(@NonNull View rootView) {
    int id = R.id.image;
    GrowingSquareImageView image = ViewBindings.findChildViewById(rootView, id);
    id = R.id.ocr_input;
    OcrInputEditText ocrInput = ViewBindings.findChildViewById(rootView, id);
    id = R.id.progress_bar;
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
    id = R.id.primary_button;
    MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
    id = R.id.secondary_button;
    MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
    // Any missing view aborts the bind with a NullPointerException, so no binding exists with a
    // null field.
    if (image == null || ocrInput == null || progressBar == null || primaryButton == null || secondaryButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    // The root itself is cast, so a root that is not a ConstraintLayout throws ClassCastException
    // here.
    return new NoteItemBinding((ConstraintLayout) rootView, image, ocrInput, progressBar, primaryButton, secondaryButton);
  }
}
