/*
 * Binding for the settings dialog title layout, whose root is a single TextView; inflate creates
 * it with no parent and stores that one view as both titleView and subtitleView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaranix.postit.R;

public final class SettingsDialogTitleBinding implements androidx.viewbinding.ViewBinding {
    public final int mode;
    public final TextView titleView;
    public final TextView subtitleView;

    public SettingsDialogTitleBinding(TextView textView, TextView textView2, int mode) {
        this.mode = mode;
        this.titleView = textView;
        this.subtitleView = textView2;
    }

    public static SettingsDialogTitleBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.settings_dialog_title, null, false);
        if (inflate == null) {
            throw new NullPointerException("rootView");
        }
        // The cast assumes the layout's root is a TextView and throws ClassCastException
        // otherwise.
        TextView textView = (TextView) inflate;
        // inflate always passes mode 1, but getRoot returns titleView for every mode, so the value
        // does not change the root.
        return new SettingsDialogTitleBinding(textView, textView, 1);
    }

    @Override
    public final View getRoot() {
        switch (this.mode) {
            case 0:
                return this.titleView;
            case 1:
                return this.titleView;
            default:
                return this.titleView;
        }
    }
}
