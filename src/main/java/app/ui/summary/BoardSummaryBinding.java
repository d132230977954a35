/*
 * Holds the views of a board summary under a ConstraintLayout root: a name, two note-count texts
 * and a thumbnail image. All are set once in the constructor and exposed as final fields.
 */
package app.ui.summary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** View binding of the board summary the Miro export shows: name, note counts and thumbnail. */
public final class BoardSummaryBinding implements ViewBinding {
    public final ConstraintLayout root;

    public final TextView name;

    public final TextView notesWithText;

    public final TextView notesWithoutText;

    public final ImageView thumbnail;

    /**
     * The caller passes views that are already inflated, and none of them is checked for null.
     */
    public BoardSummaryBinding(ConstraintLayout root, TextView name, TextView notesWithText, TextView notesWithoutText, ImageView thumbnail) {
        this.root = root;
        this.name = name;
        this.notesWithText = notesWithText;
        this.notesWithoutText = notesWithoutText;
        this.thumbnail = thumbnail;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
