/*
 * Inflates or wraps a settings section layout and exposes its divider and top space as fields.
 * inflate always inflates without attaching, adds the root to the parent itself when asked, and
 * then hands the view to bind, so both entry points end in the same lookup and the same failure.
 */
package com.quaranix.postit.feature.settings.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/**
 * Binding for a settings section (item_section): a vertical list with a leading divider and a top
 * space that SectionBindingAction may remove.
 */
public final class ItemSectionBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View divider;
    public final View topSpace;

    private ItemSectionBinding(LinearLayout rootView, View divider, View topSpace) {
        this.rootView = rootView;
        this.divider = divider;
        this.topSpace = topSpace;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true, since addView is called on it; the
     * layout is inflated detached either way.
     */
    public static ItemSectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up in order, divider then top space; id always holds the one last searched,
     * so when a lookup returns null the exception names that view, for example a missing top_space
     * is reported as top_space even though divider was found. The cast requires the root to be a
     * LinearLayout.
     */
    public static ItemSectionBinding bind(View rootView) {
        int id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider != null) {
            id = R.id.top_space;
            View topSpace = ViewBindings.findChildViewById(rootView, id);
            if (topSpace != null) {
                return new ItemSectionBinding((LinearLayout) rootView, divider, topSpace);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
