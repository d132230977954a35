/*
 * Binds the views of two layouts to one set of fields, and kind tells which constructor built the
 * object. inflate builds the PDF template layout and looks up each required child by ID in a fixed
 * order. It tracks the current ID, so the first missing view is reported by resource name in a
 * NullPointerException. The second constructor maps buttons, an image, an OCR input, a progress
 * bar and a container into the same fields, so the field names only describe the kind 0 layout.
 */
package app.pdf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.GrowingSquareImageView;
import com.quaranix.postit.feature.notedetails.OcrInputEditText;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

public final class PdfTemplateBinding implements ViewBinding {
    // 0 for the PDF template layout, 1 for the second layout sharing this binding
    public final int kind;
    public final TextView boardNameText;
    public final View boardView;
    public final View dateText;
    public final TextView locationText;
    public final View logoView;
    public final View noteCountText;
    public final ConstraintLayout rootView;
    
    public PdfTemplateBinding(ConstraintLayout root, View board, TextView boardName, TextView date, TextView location, ImageView logo, TextView noteCount) {
        kind = 0;
        rootView = root;
        boardView = board;
        boardNameText = boardName;
        dateText = date;
        locationText = location;
        logoView = logo;
        noteCountText = noteCount;
    }
    
    public static PdfTemplateBinding inflate(LayoutInflater inflater) {
        // With no parent given, parent layout params are not applied. The inflated root is cast to
        // ConstraintLayout when the binding is built.
        View view = inflater.inflate(R.layout.pdf_template, null, false);
        // id is updated before each lookup so that on failure it names the view that was not
        // found. For example, a missing date view leaves id at R.id.date.
        int id = R.id.board;
        View board = ViewBindings.findChildViewById(view, R.id.board);
        if (board != null) {
            id = R.id.board_name;
            TextView boardName = (TextView) ViewBindings.findChildViewById(view, R.id.board_name);
            if (boardName != null) {
                id = R.id.copyright;
                if ((TextView) ViewBindings.findChildViewById(view, R.id.copyright) != null) {
                    id = R.id.date;
                    TextView date = (TextView) ViewBindings.findChildViewById(view, R.id.date);
                    if (date != null) {
                        id = R.id.location;
                        TextView location = (TextView) ViewBindings.findChildViewById(view, R.id.location);
                        if (location != null) {
                            id = R.id.logo;
                            ImageView logo = (ImageView) ViewBindings.findChildViewById(view, R.id.logo);
                            if (logo != null) {
                                id = R.id.note_count;
                                TextView noteCount = (TextView) ViewBindings.findChildViewById(view, R.id.note_count);
                                if (noteCount != null) {
                                    return new PdfTemplateBinding((ConstraintLayout) view, board, boardName, date, location, logo, noteCount);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when one of the lookups above returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    
    @Override
    public final View getRoot() {
        // Both kinds store a ConstraintLayout root, so each branch returns rootView.
        switch (kind) {
            case 0:
                return rootView;
            default:
                return rootView;
        }
    }

    /**
     * The arguments do not follow the field names. For example, the image lands in dateText, the
     * OCR input in locationText and the progress bar in noteCountText, so code reading a kind 1
     * binding must use this mapping.
     */
    public PdfTemplateBinding(ConstraintLayout root, MaterialButton firstButton, MaterialButton secondButton, GrowingSquareImageView image,
            OcrInputEditText ocrInput, ProgressBar progress, ConstraintLayout container) {
        kind = 1;
        rootView = root;
        boardView = firstButton;
        boardNameText = secondButton;
        dateText = image;
        locationText = ocrInput;
        noteCountText = progress;
        logoView = container;
    }
}
