/*
 * Creates, once when the class loads, the composable lambdas that SettingsScreenContent shows as
 * rows of the developer settings list. Each one wraps a DebugMenuLambda entry under its own fixed
 * key.
 */
package app.debugmenu;

import lambdas.ComposableLambda;
import tasks.Await;

public abstract class SettingsComposables {
   public static final ComposableLambda headerSection;
   public static final ComposableLambda debugSection;
   public static final ComposableLambda navigationSection;
   public static final ComposableLambda captureSection;
   public static final ComposableLambda hintsSection;
   public static final ComposableLambda ocrSection;
   public static final ComposableLambda notificationSection;
   public static final ComposableLambda privacySection;
   public static final ComposableLambda storageSection;
   public static final ComposableLambda aboutSection;
   public static final ComposableLambda supportSection;
   public static final ComposableLambda footerSection;

   static {
      // The field names do not match the rows they hold. headerSection wraps
      // reimportWelcomeBoards, debugSection alwaysShowWhatsNew, navigationSection
      // showOcrOnboarding, captureSection resetOcrOnboarding, hintsSection showOcrApproval and
      // ocrSection resetOcrApproval. notificationSection wraps resetWhatsNew, privacySection
      // resetCaptureIntro, storageSection resetTryDemoMode, aboutSection resetManualAssistTip,
      // supportSection resetFavoriteNoteOnboarding and footerSection resetAllIntros.
      headerSection = Await.composableLambda(DebugMenuLambda.reimportWelcomeBoards, -1066195444, false);
      debugSection = Await.composableLambda(DebugMenuLambda.alwaysShowWhatsNew, 797041021, false);
      navigationSection = Await.composableLambda(DebugMenuLambda.showOcrOnboarding, -913658699, false);
      captureSection = Await.composableLambda(DebugMenuLambda.resetOcrOnboarding, 1112988446, false);
      hintsSection = Await.composableLambda(DebugMenuLambda.showOcrApproval, 978405757, false);
      ocrSection = Await.composableLambda(DebugMenuLambda.resetOcrApproval, 843823068, false);
      notificationSection = Await.composableLambda(DebugMenuLambda.resetWhatsNew, 1703006407, false);
      privacySection = Await.composableLambda(DebugMenuLambda.resetCaptureIntro, 1704563888, false);
      storageSection = Await.composableLambda(DebugMenuLambda.resetTryDemoMode, -336111217, false);
      aboutSection = Await.composableLambda(DebugMenuLambda.resetManualAssistTip, 1918180974, false);
      supportSection = Await.composableLambda(DebugMenuLambda.resetFavoriteNoteOnboarding, -122494131, false);
      footerSection = Await.composableLambda(DebugMenuLambda.resetAllIntros, 2131798060, false);
      Await.composableLambda(SettingsScreenLambda2.DEBUG_PANEL_SCREEN, -258235702, false);
   }
}
