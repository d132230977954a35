package app.ui.outline;

import callbacks.Function1;

import android.widget.CompoundButton;

import app.settings.preference.SwitchListItem;

import com.google.android.material.chip.Chip;
import com.quaranix.postit.feature.capture.CaptureFragment;
import com.quaranix.postit.persistence.settings.SettingsRepositoryKt;

import app.util2.PropertyRef;

import app.settings.camera.SettingsCopier;

import java.util.ArrayList;

/**
 * Kind 0 expects a Chip, kind 1 a SwitchListItem, and any other kind a CaptureFragment.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
                case 0:
                        Chip chip = (Chip)this.target;
                        // Forwards to the listener the chip holds in v. If none is set, the change
                        // is dropped.
                        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.v;
                        if (onCheckedChangeListener == null) {
                        } else {
                                onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                               }
                        break;

                case 1:
                        ArrayList arrayList = ((SwitchListItem)this.target).selectedItems;
                        if (arrayList != null) {
                                // The size is read once, so functions added during dispatch are
                                // not called this time. Removing items during dispatch can run
                                // past the end.
                                int arrayListSize = arrayList.size();
                                for (int index = 0; index < arrayListSize; index = index + 1) {
                                        ((Function1)arrayList.get(index)).invoke(z);
                                }
                        } else {
                                for (Function1 function1 : (ArrayList<Function1>)arrayList) {
                                        function1.invoke(z);
                                }
                        }
                        break;

                default:
                        CaptureFragment captureFragment = (CaptureFragment)this.target;
                        PropertyRef[] propertyRefs = CaptureFragment.properties;
                        // The setting is written through updateNoAwait, and refresh runs straight
                        // after in the same call.
                        SettingsRepositoryKt.updateNoAwait(captureFragment.getSettings(), new SettingsCopier(2, z));
                        captureFragment.refresh();
                        break;
            }
    }
}
