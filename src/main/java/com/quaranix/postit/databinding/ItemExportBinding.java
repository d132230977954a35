/*
 * Wraps an export option that is already inflated, finding its format icon, title and subtitle by
 * id. There is no inflate method, so the caller inflates the layout into its own view first and
 * then binds that view.
 */
package com.quaranix.postit.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;
import com.quaranix.postit.feature.export.ExportFormatView;

/** Binding for an export option (item_export, merged into ExportItemView). */
public final class ItemExportBinding implements ViewBinding {
    private final View rootView;
    public final ExportFormatView icon;
    public final TextView subtitle;
    public final TextView title;

    private ItemExportBinding(View rootView, ExportFormatView icon, TextView subtitle, TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * rootView is kept as given, with no cast, so any view that holds these three ids can serve as
     * the root.
     */
    public static ItemExportBinding bind(View rootView) {
        ExportFormatView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        if (icon == null || subtitle == null || title == null) {
            // Each of the three views is required; one missing id fails the whole bind.
            throw new NullPointerException("Missing required view in item_export");
        }
        return new ItemExportBinding(rootView, icon, subtitle, title);
    }
}
