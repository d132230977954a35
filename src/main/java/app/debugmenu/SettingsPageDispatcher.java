/*
 * Composable content that forwards to one of four settings pages chosen by pageKind. Kind 0 is
 * note icon, 1 is debug, 2 is gesture sensitivity, and any other value is capture-hints
 * sensitivity. Each page receives the stored settings and changedFlags.
 */
package app.debugmenu;

import com.quaranix.postit.persistence.settings.Settings;

import callables.NoteIconSettingsContent;
import callbacks.CaptureHintsSensitivitySettingsContent;
import core.Unit;
import debugsettings.DebugSettingsContent;
import functions.Function2;
import gestures.GestureSensitivitySettingsContent;
import runtime.ExportTarget;

public final class SettingsPageDispatcher implements Function2 {
   public final Settings settings;
   public final int changedFlags;
   public final int pageKind;

   public SettingsPageDispatcher(Settings settings, int changedFlags, int pageKind) {
      this.pageKind = pageKind;
      this.settings = settings;
      this.changedFlags = changedFlags;
   }

   public final void invoke(ExportTarget composer, int changed) {
      int pageKind = this.pageKind;
      if (pageKind != 0) {
         if (pageKind != 1) {
            if (pageKind != 2) {
               // Each page gets changedFlags with bit 0 set, so changedFlags 4 becomes 5. These
               // flags are fixed at construction rather than taken from this call's changed
               // argument.
               CaptureHintsSensitivitySettingsContent.render(this.settings, composer, this.changedFlags | 1);
            } else {
               GestureSensitivitySettingsContent.render(this.settings, composer, this.changedFlags | 1);
            }
         } else {
            DebugSettingsContent.render(this.settings, composer, this.changedFlags | 1);
         }
      } else {
         NoteIconSettingsContent.render(this.settings, composer, this.changedFlags | 1);
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.invoke((ExportTarget)composer, ((Integer)changed).intValue());
      return Unit.INSTANCE;
   }
}
