/*
 * Wraps a settings screen's root view together with its title text view, which bind looks up by id
 * under that root.
 */
package layouts;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quaranix.postit.R;

/**
 * Binding for the title of a settings screen (fragment_base_settings).
 */
public final class TitleBinding implements ViewBinding {
    private final View rootView;
    public final TextView title;

    private TitleBinding(View rootView, TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static TitleBinding bind(View rootView) {
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        // A layout without the title fails here with the id's resource name, so a binding never
        // holds a null title.
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.title)));
        }
        return new TitleBinding(rootView, title);
    }
}
