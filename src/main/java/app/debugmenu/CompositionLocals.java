/*
 * Holds one composition local whose default is supplied by a ContentViewFactory built with
 * argument 9, created once when the class loads.
 */
package app.debugmenu;

import app.capture2.ContentViewFactory;
import runtime.ComposeRuntime;
import runtime.ProvidableCompositionLocal;

public abstract class CompositionLocals {
   public static final ProvidableCompositionLocal defaultLocal;

   static {
      defaultLocal = ComposeRuntime.compositionLocalOf(new ContentViewFactory(9));
   }
}
