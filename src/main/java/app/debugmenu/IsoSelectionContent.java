/*
 * Composable content that picks the maximum capture ISO from a list. It builds the choices from
 * ArgsHolder.isoValues plus the current value. It then shows AppUtils.ItemPickerDialog with a
 * remembered formatter and a DeveloperSettingsCallback of kind 2 that receives the chosen value.
 */
package app.debugmenu;

import com.quaranix.postit.persistence.settings.Settings;

import java.util.List;

import callables.ActionCallback;
import collections.ListUtils;
import core.Unit;
import functions.Function1;
import functions.Function2;
import lambdas.ComposableLambda;
import app.support.AppUtils;
import runtime.ComposerCompanion;
import runtime.EmptySlot;
import runtime.ExportTarget;
import app.compose.SettingsStateUpdater;

public final class IsoSelectionContent implements Function2 {
   public final Settings.Debug debug;
   public final SettingsStateUpdater actions;

   public IsoSelectionContent(Settings.Debug debug, SettingsStateUpdater actions) {
      this.debug = debug;
      this.actions = actions;
   }

   public final void invoke(ExportTarget composer, int changed) {
      if ((changed & 3) != 2 || !composer.isSkipping()) {
         List isoValues = ArgsHolder.isoValues;
         // With presets such as 100, 400 and 800 and a stored value of 250, the choices become
         // 100, 250, 400, 800. If 400 is stored, the presets are used unchanged, so no value is
         // listed twice.
         Settings.Debug debug = this.debug;
         // the current ISO is added to the choices when it is not one of the presets
         List options = !isoValues.contains(Integer.valueOf(debug.getMaxIsoForCapture()))
               ? ListUtils.sorted(ListUtils.plus(isoValues, Integer.valueOf(debug.getMaxIsoForCapture()))) : isoValues;
         // The selected value is the stored ISO, which the options list is built to contain.
         Integer selectedIso = debug.getMaxIsoForCapture();
         ComposableLambda label = DebugItemHolder.isoValueComposable;
         composer.startReplaceableGroup(1849434622);
         Object rememberedFormatter = composer.rememberedValue();
         EmptySlot empty = ComposerCompanion.empty;
         // The formatter group checks no keys: BundleHolder.noOp is stored on the first
         // composition and reused after that.
         if (rememberedFormatter == empty) {
            rememberedFormatter = BundleHolder.noOp;
            composer.updateRememberedValue(rememberedFormatter);
         }

         ActionCallback formatterCallback = (ActionCallback)rememberedFormatter;
         composer.endReplaceableGroup(false);
         Function1 formatter = (Function1)formatterCallback;
         composer.startReplaceableGroup(5004770);
         SettingsStateUpdater actions = this.actions;
         boolean actionsChanged = composer.changed((Object)actions);
         Object onSelect = composer.rememberedValue();
         // The select callback is keyed on actions alone; a new actions object replaces it.
         if (actionsChanged || onSelect == empty) {
            onSelect = new DeveloperSettingsCallback(actions, 2);
            composer.updateRememberedValue(onSelect);
         }

         composer.endReplaceableGroup(false);
         AppUtils.ItemPickerDialog(options, selectedIso, label, formatter, (Function1)onSelect, composer, 3456);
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
