/*
 * ListItem row with a SwitchMaterial inflated from widget_settings_switch. The switch itself
 * ignores taps, which go to the row's click listener, and its checked changes go to a
 * CheckedChangeListener. checkedChangeListeners holds Boolean callbacks.
 */
package app.settings.preference;

import android.content.Context;

import app.ui.outline.CheckedChangeListener;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.ListItem;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SwitchListItem extends ListItem {

    public final ArrayList<Function1<Boolean, Unit>> checkedChangeListeners;

    public final SwitchMaterial switchView;

    public SwitchListItem(Context context) {

        super(context, null);

        // Starts with capacity 1 and grows if more callbacks are added.
        this.checkedChangeListeners = new ArrayList<>(1);

        final int layoutId = R.layout.widget_settings_switch;

        this.switchView = (SwitchMaterial) inflateCustomView(layoutId);

        // With the switch not clickable, a tap on it reaches the row and its ActionClickListener
        // instead of toggling the switch directly.
        this.switchView.setClickable(false);

        setOnClickListener(new ActionClickListener(1, this));

        this.switchView.setOnCheckedChangeListener(new CheckedChangeListener(1, this));

    }

}
