/*
 * Composable body that draws a BoardKt.Toggle from the captured enabled flag, change callback and
 * ScaffoldState. It skips when the low two bits of the mask are 2 and the composer allows it, so a
 * mask of 2 may skip while 0 always redraws.
 */
package app.compose;

import core.Unit;

import functions.Function1;
import functions.Function2;

import interaction.ScaffoldState;

import material.BoardKt;

import runtime.Composer;

public final class ScaffoldContent implements Function2 {
   public final boolean enabled;
   public final Function1 onToggle;
   public final ScaffoldState state;

   public ScaffoldContent(boolean enabled, Function1 onToggle, ScaffoldState state) {
      this.enabled = enabled;
      this.onToggle = onToggle;
      this.state = state;
   }

   @Override
   public final Object invoke(Object o, Object o2) {
      Composer composer = (Composer)o;
      if ((((Number)o2).intValue() & 3) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
      } else {
         BoardKt.Toggle(this.enabled, this.onToggle, null, this.state, null, composer, 24576);
      }
      return Unit.INSTANCE;
   }
}
