/*
 * One binding class serves several layouts: kind selects which root type getRoot reports, and four
 * untyped slots hold child views. The generic constructor takes kind from the caller; the two
 * typed ones fix it at 3 and 4. Each constructor fills the slots in its own order, so readers must
 * know the kind.
 */
package ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.common.ui.ArrowView;
import com.quaranix.postit.feature.noteeditor.TextToolsView;

import androidx.viewbinding.ViewBinding;

public final class NoteEditorBinding implements ViewBinding {
    public final Object firstView;
    public final Object secondView;
    public final Object thirdView;
    public final Object fourthView;
    public final ViewGroup rootView;
    public final int kind;

    public NoteEditorBinding(ViewGroup rootView, Object firstView, Object secondView, Object thirdView, Object fourthView, int kind) {
        this.kind = kind;
        this.rootView = rootView;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
    }

    /**
     * Slots do not follow parameter order: the image button goes to thirdView, the image to
     * fourthView and the text view to secondView.
     */
    public NoteEditorBinding(ConstraintLayout root, Button boldButton, ImageButton editWallButton, ImageView postit, TextView text_result) {
        this.rootView = root;
        this.firstView = boldButton;
        this.thirdView = editWallButton;
        this.fourthView = postit;
        this.secondView = text_result;
        kind = 3;
    }

    /**
     * Both arrow views go to firstView and fourthView, the sender to secondView and the title to
     * thirdView.
     */
    public NoteEditorBinding(ConstraintLayout root, ArrowView messagePostItArrowView, ArrowView messagePostItListArrowView, TextView messagePostItSender, TextView messagePostItTitle) {
        this.rootView = root;
        kind = 4;
        this.firstView = messagePostItArrowView;
        this.fourthView = messagePostItListArrowView;
        this.secondView = messagePostItSender;
        this.thirdView = messagePostItTitle;
    }

    @Override
    public View getRoot() {

        // Kinds 0 and 3 and any unmatched value such as 4 cast to ConstraintLayout, 1 to
        // LinearLayout and 2 to TextToolsView; a root of another type throws ClassCastException.
        switch (kind) {
            case 0: {
                return (ConstraintLayout) rootView;
            }
            case 1: {
                return (LinearLayout) rootView;
            }
            case 2: {
                return (TextToolsView) rootView;
            }
            case 3: {
                return (ConstraintLayout) rootView;
            }
            default: {
                return (ConstraintLayout) rootView;
            }
        }
    }
}
