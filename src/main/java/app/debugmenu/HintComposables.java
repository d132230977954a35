/*
 * Creates the hint header and body composable lambdas once, when the class loads, from
 * DebugMenuLambda theme-playground entries, each under its own fixed key.
 */
package app.debugmenu;

import lambdas.ComposableLambda;
import tasks.Await;

public abstract class HintComposables {
   public static final ComposableLambda hintHeader;
   public static final ComposableLambda hintBody;

   static {
      hintHeader = Await.composableLambda(DebugMenuLambda.showThemePlayground, 993532223, false);
      hintBody = Await.composableLambda(DebugMenuLambda.showComposeThemePlayground, -1392648088, false);
      Await.composableLambda(SettingsScreenLambda2.FALLBACK_SCREEN, 991186844, false);
   }
}
