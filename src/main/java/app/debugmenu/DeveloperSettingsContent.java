/*
 * Renders the developer settings rows. Two rows are passed to ViewGeometry.b, each bound to a
 * debug setting read from settings and to a DeveloperSettingsCallback over actions. Two
 * ListCopy.ClickableItem rows follow; their click actions are a DebugActionRunner over navigator
 * and context, and a WidgetServicesProvider over context. Each callback is kept in the composer's
 * slot and rebuilt only when an object it captures changes, so repeated passes reuse the same
 * instances.
 */
package app.debugmenu;

import android.content.Context;

import an.Function0;
import an.Function1;
import an.Function2;

import app.compose.SettingsStateUpdater;

import com.google.android.gms.internal.measurement.ViewGeometry;
import com.quaranix.postit.feature.widget.common.WidgetServicesProvider;
import com.quaranix.postit.persistence.settings.Settings;

import mm.Unit;

import tb.ListCopy;

public final class DeveloperSettingsContent implements Function2 {

    public final Settings settings;

    public final SettingsStateUpdater actions;

    public final ScreenState navigator;

    public final Context context;

    public DeveloperSettingsContent(Settings settings, SettingsStateUpdater actions, ScreenState navigator, Context context) {
        this.settings = settings;
        this.actions = actions;
        this.navigator = navigator;
        this.context = context;
    }

    @Override
    public final Object invoke(Object target, Object flags) {
        i0.y_2 composer = (i0.y_2) target;
        // When the low two bits of flags equal 2 and composer.w() returns true, composer.L() is
        // the only call and no row is produced. Any other combination runs the full body.
        if ((((Number) flags).intValue() & 3) == 2 && composer.w()) {
            composer.L();
        } else {
            Settings settings = this.settings;
            Settings.Debug debugSettings = settings.getDebug();

            // A missing debug block falls back to Settings.Debug.Companion.getDefault(), so the
            // row still gets a value. The same fallback is repeated for the second row because
            // settings is read again there.
            if (debugSettings == null) {
                debugSettings = Settings.Debug.Companion.getDefault();
            }

            final boolean debugLoggingEnabled = debugSettings.getDebugLoggingEnabled();
            p0.a_2 slot1 = ComposableSlotsB.firstContent;
            p0.a_2 slot2 = ComposableSlotsB.secondContent;

            composer.R(5004770);
            final SettingsStateUpdater actions = this.actions;
            boolean actionsChanged = composer.e(actions);
            Object value = composer.y();
            i0.v0_2 empty = i0.i_2.a;

            // A new callback is made only when composer.e reports true for actions, or when the
            // slot still holds the i0.i_2.a marker. Otherwise the stored instance from the
            // previous pass is reused.
            if (actionsChanged || value == empty) {
                // Kind 3 is the callback attached to the debug logging row; the logs collection
                // row below uses kind 4.
                value = new DeveloperSettingsCallback(actions, 3);
                composer.d0(value);
            }

            final Function1 attachCallback = (Function1) value;

            composer.p(false);
            ViewGeometry.b(slot1, debugLoggingEnabled, slot2, false, false, attachCallback, composer, 0x186, 0x18);

            Settings.Debug debugSettings2 = settings.getDebug();

            if (debugSettings2 == null) {
                debugSettings2 = Settings.Debug.Companion.getDefault();
            }

            final boolean debugLogsCollectionEnabled = debugSettings2.getDebugLogsCollection();
            p0.a_2 slot3 = ComposableSlotsB.thirdContent;
            p0.a_2 slot4 = ComposableSlotsB.fourthContent;

            composer.R(5004770);
            boolean hasChanged = composer.e(actions);
            Object cached2 = composer.y();

            if (hasChanged || cached2 == empty) {
                cached2 = new DeveloperSettingsCallback(actions, 4);
                composer.d0(cached2);
            }

            final Function1 attachCallback2 = (Function1) cached2;
            composer.p(false);
            ViewGeometry.b(slot3, debugLogsCollectionEnabled, slot4, false, false, attachCallback2, composer, 0x186, 0x18);

            p0.a_2 slot5 = ComposableSlotsB.fifthContent;

            composer.R(-1633490746);
            final ScreenState navigatorRef = this.navigator;
            boolean navigatorChanged = composer.e(navigatorRef);
            boolean contextChanged = composer.e(this.context);
            Object cachedAction = composer.y();

            // The non-short-circuit | makes composer.e run for both navigator and context on every
            // pass, even when the first already returns true.
            if (navigatorChanged | contextChanged || cachedAction == empty) {
                cachedAction = new DebugActionRunner(navigatorRef, this.context, 0);
                composer.d0(cachedAction);
            }

            Function0 debugAction1 = (Function0) cachedAction;
            composer.p(false);
            ListCopy.ClickableItem(slot5, null, debugAction1, composer, 6, 6);

            p0.a_2 slot6 = ComposableSlotsB.sixthContent;

            composer.R(5004770);
            boolean ctxChanged2 = composer.e(this.context);
            Object cachedAction2 = composer.y();

            if (ctxChanged2 || cachedAction2 == empty) {
                // Only context is captured here, so only a change in context or the marker case
                // rebuilds this action.
                cachedAction2 = new WidgetServicesProvider(this.context, 5);
                composer.d0(cachedAction2);
            }

            Function0 debugAction2 = (Function0) cachedAction2;
            composer.p(false);
            ListCopy.ClickableItem(slot6, null, debugAction2, composer, 6, 6);
        }

        return Unit.INSTANCE;
    }
}
