/*
 * Holds the icon, title and subtitle of a Lucid folder row under their ConstraintLayout root. bind
 * looks up all three once, and the fields never change afterwards. Unlike the board row binding,
 * the root is exposed as a public field as well as through getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/** Binding for a Lucid folder row (item_lucid_folder): icon, title and subtitle. */
public final class FolderLucidBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;

    private FolderLucidBinding(ConstraintLayout root, ImageView icon, TextView title, TextView subtitle) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static FolderLucidBinding bind(View rootView) {
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
        // All three lookups run before this check, so the message cannot say which view is
        // missing; any single null fails the whole bind.
        if (icon == null || title == null || subtitle == null) {
            throw new NullPointerException("Missing required view in item_lucid_folder");
        }
        // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
        return new FolderLucidBinding((ConstraintLayout) rootView, icon, title, subtitle);
    }
}
