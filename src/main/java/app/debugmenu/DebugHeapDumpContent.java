/*
 * Renders a debug section of three rows each time the composer invokes it: a clickable row, a row
 * fed the LeakCanary heap dump flag with a settings callback, and another clickable row. Each
 * row's callback is remembered in the composer and rebuilt only when its key changes (debug
 * controller, settings store or navigator), so recompositions keep the same callback object. The
 * whole body is skipped when the changed flags and the composer allow it.
 */
package app.debugmenu;

import com.google.android.gms.internal.measurement.ViewGeometry;
import com.quaranix.postit.persistence.settings.Settings;

import app.compose.lambda.ComposableLambda;
import app.compose.SettingsStateUpdater;
import app.functions.Action0;
import app.functions.Function1;
import app.functions.Function2;
import app.lang.Unit;
import app.runtime.ExportTarget;
import app.collections.ListCopy;

// Debug section: a clickable row, the heap dump toggle and another clickable row.
public final class DebugHeapDumpContent implements Function2 {
    public final CaptureDependencies debugController;
    public final Settings settings;
    public final SettingsStateUpdater settingsStore;
    public final NavigationHandler navigator;

    public DebugHeapDumpContent(CaptureDependencies debugController, Settings settings, SettingsStateUpdater store, NavigationHandler nav) {
        this.debugController = debugController;
        this.settings = settings;
        this.settingsStore = store;
        this.navigator = nav;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ExportTarget composer = (ExportTarget) composerArg;
        // The body runs unless the low two bits of changedArg equal 2 and the composer is
        // skipping; for example 6 & 3 = 2 skips when allowed, while 7 & 3 = 3 always runs.
        if ((((Number) changedArg).intValue() & 3) != 2 || !composer.isSkipping()) {
            ComposableLambda content = ComposableSlotsF.firstContent;
            composer.startReplaceGroup(5004770);
            CaptureDependencies captureDependencies = this.debugController;
            boolean changed = composer.changed(captureDependencies);
            Object ImageUrlProvider = composer.rememberedValue();
            Object empty = i0.i_2.a;
            // A new DeveloperSettingsNavigation is built only when debugController changed or the
            // remembered slot holds the same object as empty; otherwise the earlier action is
            // reused.
            if (changed || ImageUrlProvider == empty) {
                DeveloperSettingsNavigation developerSettingsNavigation = new DeveloperSettingsNavigation(captureDependencies, 3);
                composer.updateRememberedValue(developerSettingsNavigation);
                ImageUrlProvider = developerSettingsNavigation;
            }
            Action0 firstRowAction = (Action0) ImageUrlProvider;
            // Each startReplaceGroup is closed before its row is emitted, so the remembered slots
            // come in the same order on every pass.
            composer.endGroup(false);
            ListCopy.clickableRow(content, null, firstRowAction, composer, 6, 6);
            // Row 2 — toggle for the LeakCanary heap dumps setting.
            ComposableLambda content2 = ComposableSlotsF.secondContent;
            Settings currentSettings = this.settings;
            Settings.Debug debug = currentSettings.getDebug();
            // Settings without a Debug part fall back to the default Debug values, so the flag is
            // read from those defaults rather than from null.
            if (debug == null) {
                debug = Settings.Debug.Companion.getDefault();
            }
            boolean leakCanaryHeapDumpsEnabled = debug.isLeakCanaryHeapDumpsEnabled();
            composer.startReplaceGroup(5004770);
            SettingsStateUpdater updateFlags = this.settingsStore;
            boolean changed2 = composer.changed(updateFlags);
            Object rememberedToggle = composer.rememberedValue();
            // Keyed on settingsStore: a different store produces a fresh DeveloperSettingsCallback
            // built with 6, and the old one is dropped.
            if (changed2 || rememberedToggle == empty) {
                DeveloperSettingsCallback callback = new DeveloperSettingsCallback(updateFlags, 6);
                composer.updateRememberedValue(callback);
                rememberedToggle = callback;
            }
            Function1 onToggle = (Function1) rememberedToggle;
            composer.endGroup(false);
            ViewGeometry.b(content2, leakCanaryHeapDumpsEnabled, null, false, false, onToggle, composer, 6, 28);
            // Row 3 — clickable row whose action is keyed on the navigator.
            ComposableLambda content3 = ComposableSlotsF.thirdContent;
            composer.startReplaceGroup(5004770);
            NavigationHandler provider = this.navigator;
            boolean changed3 = composer.changed(provider);
            Object MenuItem = composer.rememberedValue();
            // Keyed on navigator, so a new navigator replaces the remembered action on the next
            // pass.
            if (changed3 || MenuItem == empty) {
                androidx.activity.ValueSupplier action = new androidx.activity.ValueSupplier(7, provider);
                composer.updateRememberedValue(action);
                MenuItem = action;
            }
            Action0 runDebugSettings = (Action0) MenuItem;
            composer.endGroup(false);
            ListCopy.clickableRow(content3, null, runDebugSettings, composer, 6, 6);
        } else {
            // Nothing changed and skipping is allowed, so all three rows and their callbacks stay
            // as they were.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
