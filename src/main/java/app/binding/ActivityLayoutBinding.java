/*
 * Wraps an inflated layout and the views it needs, either found by bind or passed to a
 * constructor. bind looks up the caption, control and title children in that order and fails on
 * the first one absent, naming its resource id. rootKind is fixed at construction and picks the
 * layout class getRoot casts rootView to, so a root of another class makes getRoot throw
 * ClassCastException.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaranix.postit.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityLayoutBinding implements ViewBinding {
    /** Selects the layout this binding wraps and the type its root view is returned as. */
    public final int rootKind;
    /**
     * Root of the bound layout; its runtime class must match the class rootKind selects in
     * getRoot.
     */
    public final ViewGroup rootView;
    public final Object caption;
    public final Object title;

    public ActivityLayoutBinding(ViewGroup viewGroup, Object caption, Object title, int rootKind) {
        this.rootKind = rootKind;
        this.rootView = viewGroup;
        this.caption = caption;
        this.title = title;
    }

    public static ActivityLayoutBinding bind(View view) {
        // viewId always holds the id being checked next, so a failed lookup reports that view:
        // with caption found but control missing, the message names R.id.control.
        int viewId = R.id.caption;
        TextView captionView = (TextView) ViewBindings.findChildViewById(view, R.id.caption);
        if (captionView != null) {
            viewId = R.id.control;
            // The control frame only has to exist; it is not kept in the binding.
            if ((FrameLayout) ViewBindings.findChildViewById(view, R.id.control) != null) {
                viewId = R.id.title;
                TextView titleView = (TextView) ViewBindings.findChildViewById(view, R.id.title);
                if (titleView != null) {
                    // rootKind 4 makes getRoot return a LinearLayout, and this cast requires view
                    // itself to be one.
                    return new ActivityLayoutBinding((LinearLayout) view, captionView, titleView, 4);
                }
            }
        }
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final View getRoot() {
        // Kinds 2, 3 and 4 give a LinearLayout; 0, 1, 5 and any other value give a
        // ConstraintLayout.
        switch (this.rootKind) {
            case 0:
                return (ConstraintLayout) this.rootView;
            case 1:
                return (ConstraintLayout) this.rootView;
            case 2:
                return (LinearLayout) this.rootView;
            case 3:
                return (LinearLayout) this.rootView;
            case 4:
                return (LinearLayout) this.rootView;
            case 5:
                return (ConstraintLayout) this.rootView;
            default:
                return (ConstraintLayout) this.rootView;
        }
    }

    /**
     * Sets rootKind 1, so getRoot hands back layoutRoot as a ConstraintLayout.
     */
    public ActivityLayoutBinding(ConstraintLayout layoutRoot, ImageView imageView, TextView caption, TextView title) {
        this.rootKind = 1;
        this.rootView = layoutRoot;
        this.caption = caption;
        this.title = title;
    }
}
