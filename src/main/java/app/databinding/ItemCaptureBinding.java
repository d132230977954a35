/*
 * Ties the item_capture layout's four child views to typed fields. inflate builds the layout and
 * hands its root to bind, which looks up the thumbnail, date, location and title by id in that
 * order. bind returns a binding only when all four are found and throws otherwise, so every
 * binding that exists has all its fields set; getRoot gives back the root passed to bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.captures.CaptureThumbnailView;

import com.quaranix.postit.R;

/**
 * Binding for a row of the captures list (item_capture): the capture's picture, title, place and date.
 */
public final class ItemCaptureBinding implements ViewBinding {
    /**
     * Set from bind's cast of the root, so a root that is not a LinearLayout throws
     * ClassCastException there.
     */
    private final LinearLayout rootView;
    public final CaptureThumbnailView captureImageView;
    public final TextView date;
    public final TextView location;
    public final TextView title;

    private ItemCaptureBinding(LinearLayout rootView, CaptureThumbnailView captureImageView, TextView date,
            TextView location, TextView title) {
        this.rootView = rootView;
        this.captureImageView = captureImageView;
        this.date = date;
        this.location = location;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemCaptureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's own root, not the parent; parent must
        // be non-null when attachToParent is true, since addView is then called on it.
        View root = inflater.inflate(R.layout.item_capture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemCaptureBinding bind(View rootView) {
        // id is reassigned before each lookup and the chain stops at the first miss, so with the
        // date absent it still holds R.id.date for the message.
        int id = R.id.capture_image_view;
        CaptureThumbnailView captureImageView = ViewBindings.findChildViewById(rootView, id);
        if (captureImageView != null) {
            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date != null) {
                id = R.id.location;
                TextView location = ViewBindings.findChildViewById(rootView, id);
                if (location != null) {
                    id = R.id.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        return new ItemCaptureBinding((LinearLayout) rootView, captureImageView, date, location, title);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
