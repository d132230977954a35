/*
 * Runs one of two settings updates when invoked, with the branch fixed by the index given at
 * construction. Index 0 builds a SettingsLambdaDispatcher with 3 and hands it straight to the
 * store's updateSettings. Every other index builds one with 5 and routes it through
 * SettingsUpdateHelper.update with the same store.
 */
package app.debugmenu;

import app.compose.SettingsStateUpdater;
import app.functions.Action0;
import app.lang.Unit;
import app.settings.SettingsUpdateHelper;
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher;

// Applies one of two settings updates, chosen by index, to the settings store.
public final class DebugActionRunner2 implements Action0 {
    public final int index;
    public final SettingsStateUpdater settingsStore;

    public DebugActionRunner2(SettingsStateUpdater store, int i) {
        this.index = i;
        this.settingsStore = store;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        switch (i) {
            case 0:
                SettingsLambdaDispatcher nextFn = new SettingsLambdaDispatcher(3);
                this.settingsStore.updateSettings(nextFn);
                break;
            // Any index other than 0, such as 1 or -1, lands here; the call always returns
            // Unit.INSTANCE.
            default:
                SettingsLambdaDispatcher nextFn2 = new SettingsLambdaDispatcher(5);
                SettingsUpdateHelper.update(this.settingsStore, nextFn2);
                break;
        }
        return Unit.INSTANCE;
    }
}
