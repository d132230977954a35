package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.quaranix.postit.common.ui.progressbutton.ProgressButton;

/**
 * View binding for the note details layout; every view reference is final and set once in the
 * constructor.
 */
public final class NoteDetailsBinding implements f5.a_2 {
    public final ProgressButton primaryButton;
    public final ProgressButton secondaryButton;
    public final ImageView icon;
    public final ImageView badgeIcon;
    public final TextView bodyText;
    public final MaterialTextView titleText;
    public final MaterialTextView footerText;
    public final FrameLayout root;
    public final ConstraintLayout topLayout;
    public final ConstraintLayout bottomLayout;

    /**
     * Parameter order differs from field order: the second text view becomes the footer, not the
     * body.
     */
    public NoteDetailsBinding(FrameLayout frameLayout, ProgressButton progressButton,
            ProgressButton progressButton2, ImageView imageView, MaterialTextView materialTextView,
            TextView textView, ImageView imageView2, ConstraintLayout constraintLayout,
            ConstraintLayout constraintLayout2, MaterialTextView materialTextView2) {
        this.root = frameLayout;
        this.primaryButton = progressButton;
        this.secondaryButton = progressButton2;
        this.icon = imageView;
        this.titleText = materialTextView;
        this.bodyText = textView;
        this.badgeIcon = imageView2;
        this.topLayout = constraintLayout;
        this.bottomLayout = constraintLayout2;
        this.footerText = materialTextView2;
    }

    /**
     * The frame layout is the root returned to callers inflating this binding.
     */
    @Override
    public final View getRoot() {
        return root;
    }
}
