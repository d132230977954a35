package app.settings.preference;

import android.content.Context;

import app.widget.CheckedChangeListener;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.quaranix.postit.R;
import com.quaranix.postit.common.ui.ListItem;

import java.util.ArrayList;

/**
 * List row with a switch. The row handles clicks and the switch itself is not clickable, so each
 * tap is handled once.
 */
public final class SwitchListItem extends ListItem {

    public final ArrayList selectedItems;

    public final SwitchMaterial switchView;

    public SwitchListItem(Context context) {

        super(context, null, 12);

        // Capacity 1, sized for a single entry.
        this.selectedItems = new ArrayList(1);

        final int layoutId = R.layout.widget_settings_switch;

        this.switchView = (SwitchMaterial) inflateCustomView(layoutId);

        // Taps go through the row listener below, not through the switch.
        this.switchView.setClickable(false);

        setOnClickListener(new ActionClickListener(1, this));

        this.switchView.setOnCheckedChangeListener(new CheckedChangeListener(1, this));

    }

}
