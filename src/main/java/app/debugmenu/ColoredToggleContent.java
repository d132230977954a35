/*
 * Composable content for an on/off debug row with both a label
 * (DebugFlagsHolder.displayNoteInfoComposable) and a description (noteSizeOverlayComposable). It
 * shows enabled and reports changes through a DeveloperSettingsCallback of kind 1 on the settings
 * updater.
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

public final class ColoredToggleContent implements Function2 {
   public final boolean enabled;
   public final SettingsStateUpdater actions;

   public ColoredToggleContent(boolean enabled, SettingsStateUpdater actions) {
      this.enabled = enabled;
      this.actions = actions;
   }

   public final void invoke(ExportTarget composer, int changed) {
      if ((changed & 3) != 2 || !composer.isSkipping()) {
         ComposableLambda label = DebugFlagsHolder.displayNoteInfoComposable;
         ComposableLambda description = DebugFlagsHolder.noteSizeOverlayComposable;
         composer.startReplaceableGroup(5004770);
         SettingsStateUpdater actions = this.actions;
         boolean actionsChanged = composer.changed((Object)actions);
         Object onChange = composer.rememberedValue();
         // The callback stays in the composer's slot and is replaced only when actions is a
         // different object or the slot is still empty.
         if (actionsChanged || onChange == ComposerCompanion.empty) {
            onChange = new DeveloperSettingsCallback(actions, 1);
            composer.updateRememberedValue(onChange);
         }

         composer.endReplaceableGroup(false);
         // Unlike BooleanContent, the description slot is filled here, and different trailing int
         // arguments go to ViewGeometry.b.
         ViewGeometry.b(label, this.enabled, description, false, false, (Function1)onChange, composer, 3462, 16);
      } else {
         composer.skipToGroupEnd();
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.invoke((ExportTarget)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
