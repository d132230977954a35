/*
 * Composable content for the capture-hints sensitivity debug page. It reads the current Settings
 * from settingsState, falls back to the default Debug block when none is stored, and shows it
 * through ArgsHolder.show together with a back action that calls BoardSource.navigateBack on the
 * fragment.
 */
package app.debugmenu;

import com.quaranix.postit.feature.settings.developer.CaptureHintsSensitivitySettingsFragment;
import com.quaranix.postit.persistence.settings.Settings;

import callables.ActionCallback;
import core.Unit;
import functions.Action0;
import functions.Function2;
import app.ui2.BoardSource;
import runtime.ComposerCompanion;
import runtime.ExportTarget;
import runtime.State;

public final class CaptureHintsContent implements Function2 {
   public final CaptureHintsSensitivitySettingsFragment fragment;
   public final State settingsState;

   public CaptureHintsContent(CaptureHintsSensitivitySettingsFragment fragment, State settingsState) {
      this.fragment = fragment;
      this.settingsState = settingsState;
   }

   public final void invoke(ExportTarget composer, int changed) {
      if ((changed & 3) != 2 || !composer.isSkipping()) {
         Settings.Debug storedDebug = ((Settings)this.settingsState.getValue()).getDebug();
         Settings.Debug debug = storedDebug;
         // A null Debug section is replaced by the companion default, so show never receives null.
         if (storedDebug == null) {
            debug = Settings.Debug.Companion.getDefault();
         }

         composer.startReplaceableGroup(5004770);
         CaptureHintsSensitivitySettingsFragment fragment = this.fragment;
         boolean fragmentChanged = composer.changed((Object)fragment);
         Object onBack = composer.rememberedValue();
         // The back callback is rebuilt only when the fragment instance changes or the slot is
         // still empty. It names the static BoardSource.navigateBack method, which takes a
         // Fragment and returns void, and is bound to this fragment.
         if (fragmentChanged || onBack == ComposerCompanion.empty) {
            onBack = new androidx.activity.y_2(0, fragment, BoardSource.class, "navigateBack", "navigateBack(Landroidx/fragment/app/Fragment;)V", 1, 12);
            composer.updateRememberedValue(onBack);
         }

         ActionCallback navigateBack = (ActionCallback)onBack;
         composer.endReplaceableGroup(false);
         ArgsHolder.show(debug, (Action0)navigateBack, composer, 0);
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
