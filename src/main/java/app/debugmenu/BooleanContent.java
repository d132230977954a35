/*
 * Draws one on/off row for the developer settings. The row is labelled by
 * DebugSettingsHolder.analyticsEventsComposable and shows the enabled flag, and its change
 * callback is a DeveloperSettingsCallback of kind 0 that wraps the settings updater.
 */
package app.debugmenu;

import com.google.android.gms.internal.measurement.ViewGeometry;

import core.Unit;
import functions.Function1;
import functions.Function2;
import lambdas.ComposableLambda;
import runtime.ComposerCompanion;
import runtime.ExportTarget;
import app.compose.SettingsStateUpdater;

public final class BooleanContent implements Function2 {
   public final boolean enabled;
   public final SettingsStateUpdater actions;

   public BooleanContent(boolean enabled, SettingsStateUpdater actions) {
      this.enabled = enabled;
      this.actions = actions;
   }

   public final void invoke(ExportTarget composer, int changed) {
      // The row is drawn unless the low two bits of changed equal 2 and the composer reports it is
      // skipping. For example, changed 2 while skipping jumps to the group end, and changed 0
      // always draws.
      if ((changed & 3) != 2 || !composer.isSkipping()) {
         ComposableLambda label = DebugSettingsHolder.analyticsEventsComposable;
         composer.startReplaceableGroup(5004770);
         SettingsStateUpdater actions = this.actions;
         boolean actionsChanged = composer.changed((Object)actions);
         Object onChange = composer.rememberedValue();
         // The callback is rebuilt only when actions is a different object from the last
         // composition or nothing is stored yet, so recompositions reuse one instance.
         if (actionsChanged || onChange == ComposerCompanion.empty) {
            onChange = new DeveloperSettingsCallback(actions, 0);
            composer.updateRememberedValue(onChange);
         }

         composer.endReplaceableGroup(false);
         ViewGeometry.b(label, this.enabled, null, false, false, (Function1)onChange, composer, 6, 28);
      } else {
         composer.skipToGroupEnd();
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      // Generic Function2 entry: unboxes changed from any Number and returns Unit.
      this.invoke((ExportTarget)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
