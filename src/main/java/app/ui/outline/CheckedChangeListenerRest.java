// The chip (kind 0) and capture-screen (other kinds) branches of CheckedChangeListener; they wait for
// the chip's listener field name and CaptureFragment. Move each back once it compiles.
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

final class CheckedChangeListenerRest {
    /**
     * Handles a checked-state change by kind. Kind 0 casts target to Chip and forwards the change
     * to the chip's listener; any other kind casts target to CaptureFragment. A target of another
     * type throws ClassCastException.
     */
    static void onCheckedChanged(int kind, Object target, CompoundButton compoundButton, boolean z) {
        switch (kind) {
                case 0:
                        Chip chip = (Chip)target;
                        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.v;
                        // If the chip holds no listener in v, the change is dropped.
                        if (onCheckedChangeListener == null) {
                        } else {
                                onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                               }
                        break;

                default:
                        CaptureFragment captureFragment = (CaptureFragment)target;
                        PropertyRef[] propertyRefs = CaptureFragment.properties;
                        // Passes the new checked state z to updateNoAwait through a SettingsCopier
                        // of kind 2, then refreshes the capture screen.
                        SettingsRepositoryKt.updateNoAwait(captureFragment.getSettings(), new SettingsCopier(2, z));
                        captureFragment.refresh();
                        break;
            }
    }
}
