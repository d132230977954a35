/*
 * Holds typed references to the views of one library board row, so callers look each view up once
 * instead of on every use. inflate builds the item_board layout, attaches it if asked and passes
 * its root to bind, which looks up eight child views in a fixed order and builds the holder only
 * if every one is found. Otherwise bind throws a NullPointerException that names the first missing
 * view. Every view field is final and set once by the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.GrowingSquareImageView;

/**
 * Binding for a library board row (item_board): the thumbnail in its container, the import
 * progress, the name and the sync markers.
 */
public final class BoardItemBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ImageView checkmark;
    public final ImageView cloudSyncProblemMarker;
    public final ProgressBar cloudSyncProgress;
    public final TextView emptyStateLabel;
    public final FrameLayout imageContainer;
    public final GrowingSquareImageView imageView;
    public final ProgressBar importProgress;
    public final TextView name;

    private BoardItemBinding(ConstraintLayout rootView, ImageView checkmark, ImageView cloudSyncProblemMarker,
            ProgressBar cloudSyncProgress, TextView emptyStateLabel, FrameLayout imageContainer,
            GrowingSquareImageView imageView, ProgressBar importProgress, TextView name) {
        this.rootView = rootView;
        this.checkmark = checkmark;
        this.cloudSyncProblemMarker = cloudSyncProblemMarker;
        this.cloudSyncProgress = cloudSyncProgress;
        this.emptyStateLabel = emptyStateLabel;
        this.imageContainer = imageContainer;
        this.imageView = imageView;
        this.importProgress = importProgress;
        this.name = name;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static BoardItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view by hand makes root the layout's own top view rather
        // than the parent, which is what bind needs; the parent is still used to size the layout
        // parameters.
        View root = inflater.inflate(R.layout.item_board, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null or this call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout holding all eight ids; a root of another type passes the
     * lookups but fails the cast below with a ClassCastException.
     */
    public static BoardItemBinding bind(View rootView) {
        // id always holds the lookup being tried, so when a nested check fails, the value left
        // behind names the first missing view; if both checkmark and name are absent, id stays
        // R.id.checkmark and the message names checkmark.
        int id = R.id.checkmark;
        ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
        if (checkmark != null) {
            id = R.id.cloud_sync_problem_marker;
            ImageView cloudSyncProblemMarker = ViewBindings.findChildViewById(rootView, id);
            if (cloudSyncProblemMarker != null) {
                id = R.id.cloud_sync_progress;
                ProgressBar cloudSyncProgress = ViewBindings.findChildViewById(rootView, id);
                if (cloudSyncProgress != null) {
                    id = R.id.empty_state_label;
                    TextView emptyStateLabel = ViewBindings.findChildViewById(rootView, id);
                    if (emptyStateLabel != null) {
                        id = R.id.image_container;
                        FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
                        if (imageContainer != null) {
                            id = R.id.image_view;
                            GrowingSquareImageView imageView = ViewBindings.findChildViewById(rootView, id);
                            if (imageView != null) {
                                id = R.id.import_progress;
                                ProgressBar importProgress = ViewBindings.findChildViewById(rootView, id);
                                if (importProgress != null) {
                                    id = R.id.name;
                                    TextView name = ViewBindings.findChildViewById(rootView, id);
                                    if (name != null) {
                                        return new BoardItemBinding((ConstraintLayout) rootView, checkmark,
                                                cloudSyncProblemMarker, cloudSyncProgress, emptyStateLabel,
                                                imageContainer, imageView, importProgress, name);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
