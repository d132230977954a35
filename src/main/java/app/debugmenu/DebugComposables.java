/*
 * Creates the debug header and footer composable lambdas once, when the class loads, from
 * DebugMenuLambda entries, each under its own fixed key.
 */
package app.debugmenu;

import lambdas.ComposableLambda;
import tasks.Await;

public abstract class DebugComposables {
   public static final ComposableLambda debugHeader;
   public static final ComposableLambda debugFooter;

   static {
      debugHeader = Await.composableLambda(DebugMenuLambda.clearImageCache, 312468589, false);
      debugFooter = Await.composableLambda(DebugMenuLambda.reloadRemoteConfig, -546598058, false);
      Await.composableLambda(SettingsScreenLambda2.THEME_SCREEN, -83878518, false);
   }
}
