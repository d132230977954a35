/*
 * View binding for a LinearLayout root that holds a divider view and a Space. The fields are fixed
 * at construction, and getRoot returns the LinearLayout passed in.
 */
package app.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.viewbinding.ViewBinding;

public final class LinearSpaceBinding implements ViewBinding {
    public final View divider;
    public final LinearLayout root;
    public final Space spacer;
    
    public LinearSpaceBinding(LinearLayout root, View divider, Space spacer) {
        this.root = root;
        this.divider = divider;
        this.spacer = spacer;
    }
    
    @Override
    public final View getRoot() {
        return root;
    }
}
