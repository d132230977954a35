/*
 * A view binding over a ConstraintLayout root with one image and two text views; the variant
 * number is kept but getRoot returns the same root whatever it is.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class WhatsNewBinding implements ViewBinding {
    public final int variant;
    public final ConstraintLayout root;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView subtitleView;

    public WhatsNewBinding(ConstraintLayout root, ImageView imageView, TextView titleView, TextView subtitleView, int variant) {
        this.variant = variant;
        this.root = root;
        this.imageView = imageView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public final View getRoot() {
        // Both branches return root, so the variant never changes the result.
        switch (this.variant) {
            case 0:
                return this.root;
            default:
                return this.root;
        }
    }
}
