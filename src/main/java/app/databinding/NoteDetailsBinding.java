/*
 * Holds direct references to the views of one inflated layout: a FrameLayout root with two
 * ProgressButtons, two ImageViews, three text views and two ConstraintLayouts. bind looks up each
 * child by id under the given root and passes them to the constructor. getRoot returns the
 * FrameLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quaranix.postit.R;

import com.google.android.material.textview.MaterialTextView;
import com.quaranix.postit.common.ui.progressbutton.ProgressButton;

/**
 * View binding for the settings' account entry (item_account_entry); every view reference is final
 * and set once in the constructor.
 */
public final class NoteDetailsBinding implements ViewBinding {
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
     * The parameter order is not the field order: root, two buttons, icon, title, body, badge
     * icon, two layouts, then footer. Several parameters share a type, so a swapped argument would
     * still compile and bind the wrong view.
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

    @Override
    public final View getRoot() {
        return root;
    }

    /** Binds the settings' account entry (item_account_entry), whose views this binding holds. */
    public static NoteDetailsBinding bind(View view) {
        // The root is cast to FrameLayout, so passing any other view type throws
        // ClassCastException; findViewById returns null for an id it cannot find, and that null is
        // stored without a check.
        return new NoteDetailsBinding((FrameLayout) view, view.findViewById(R.id.primary_button), view.findViewById(R.id.secondary_button),
                view.findViewById(R.id.icon), view.findViewById(R.id.title_text), view.findViewById(R.id.body_text),
                view.findViewById(R.id.badge_icon), view.findViewById(R.id.top_layout), view.findViewById(R.id.bottom_layout),
                view.findViewById(R.id.footer_text));
    }
}
