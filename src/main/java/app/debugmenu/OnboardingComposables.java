/*
 * Creates five composable lambdas once, when the class loads, each under its own fixed key.
 * welcomeStep wraps deleteAllButton, permissionStep wraps SWIPE_DISMISS_SCREEN, calibrationStep
 * wraps areYouSure, completeStep wraps surveyDeleteWarning and skipStep wraps deleteAll.
 */
package app.debugmenu;

import lambdas.ComposableLambda;
import tasks.Await;

public abstract class OnboardingComposables {
   public static final ComposableLambda welcomeStep;
   public static final ComposableLambda permissionStep;
   public static final ComposableLambda calibrationStep;
   public static final ComposableLambda completeStep;
   public static final ComposableLambda skipStep;

   static {
      welcomeStep = Await.composableLambda(DebugMenuLambda.deleteAllButton, 1886902695, false);
      permissionStep = Await.composableLambda(SettingsScreenLambda2.SWIPE_DISMISS_SCREEN, 738382014, false);
      calibrationStep = Await.composableLambda(DebugMenuLambda.areYouSure, -307719818, false);
      completeStep = Await.composableLambda(DebugMenuLambda.surveyDeleteWarning, -1372687049, false);
      skipStep = Await.composableLambda(DebugMenuLambda.deleteAll, 1602460155, false);
   }
}
