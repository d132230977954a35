/*
 * Composable body of the developer settings list. On each composition it reads the Context and a
 * remembered coroutine scope, then emits rows from top to bottom: an optional re-import row, a
 * what's-new override switch, four OCR rows when flags.hasOcr is set, and six rows that reset
 * intro states. Each row's callback comes from a remembered slot and is rebuilt only when an
 * object it captures changes. The start and end group calls must stay paired and in this order,
 * since every rememberedValue read depends on the groups opened before it.
 */
package app.debugmenu;

import android.content.Context;

import com.google.android.gms.internal.measurement.ViewGeometry;
import com.quaranix.postit.persistence.settings.Settings;

import callables.ActionCallback;
import core.Unit;
import functions.Action0;
import functions.Function1;
import functions.Function2;
import lambdas.ComposableLambda;
import runtime.ComposeRuntime;
import runtime.ComposerCompanion;
import runtime.CompositionScopeHolder;
import runtime.EmptySlot;
import runtime.ExportTarget;
import scopes.ScopeDispatcher;
import app.compose.SettingsStateUpdater;
import app.support2.SupportUtils;
import widgets.ListCopy;

public final class SettingsScreenContent implements Function2 {
   /**
    * canReImportWelcomeBoards shows the import row, and hasOcr shows the four OCR rows.
    */
   public final DeveloperSettingsConfig flags;
   /**
    * Captured by the import action and one of its three keys.
    */
   public final ScreenState stateHolder;
   /**
    * Receives the switch change and every reset; a new instance rebuilds all of those callbacks.
    */
   public final SettingsStateUpdater actions;
   /**
    * Target of both OCR navigation rows.
    */
   public final OcrOnboardingNavigator navigator;
   /**
    * Its Debug section feeds the what's-new switch.
    */
   public final Settings settings;

   public SettingsScreenContent(DeveloperSettingsConfig flags, ScreenState stateHolder, Settings settings, SettingsStateUpdater actions, OcrOnboardingNavigator navigator) {
      this.flags = flags;
      this.stateHolder = stateHolder;
      this.settings = settings;
      this.actions = actions;
      this.navigator = navigator;
   }

   public final void invoke(ExportTarget composer, int changed) {
      // Draws unless the low two bits of changed equal 2 and the composer is skipping; otherwise
      // the previous output is kept.
      if ((changed & 3) != 2 || !composer.isSkipping()) {
         // The Context comes from composer.consume; the import action and every reset action
         // capture it and use it as a key.
         Context context = (Context)composer.consume(androidx.compose.ui.platform.k0_2.b);
         Object remembered = SupportUtils.keyedValue(773894976, -492369756, composer);
         EmptySlot empty = ComposerCompanion.empty;
         // On the first composition a coroutine scope is created and stored inside a
         // CompositionScopeHolder. Later compositions unwrap the same holder, so the import action
         // keeps one scope across recompositions.
         if (remembered == empty) {
            remembered = ComposeRuntime.rememberCoroutineScope(composer);
            Object holder = new CompositionScopeHolder((ScopeDispatcher)remembered);
            composer.updateRememberedValue(holder);
            remembered = holder;
         }

         // These two endReplaceableGroup calls pair with the two keys passed to keyedValue; keep
         // them next to that lookup.
         composer.endReplaceableGroup(false);
         ScopeDispatcher scope = ((CompositionScopeHolder)remembered).scope;
         composer.endReplaceableGroup(false);
         // This group surrounds the optional import row and is closed after the if, whether or not
         // the row is drawn.
         composer.startReplaceableGroup(-1655535805);
         if (this.flags.canReImportWelcomeBoards) {
            ComposableLambda importSection = SettingsComposables.headerSection;
            composer.startReplaceableGroup(-1746271574);
            // The import action is rebuilt when the context, the scope or stateHolder changes. The
            // bitwise or runs every changed call on each pass, unlike a short-circuit or, so the
            // number of calls stays the same whatever the results.
            boolean contextOrScopeChanged = composer.changed((Object)context) | composer.changed((Object)scope);
            ScreenState stateHolder = this.stateHolder;
            boolean importKeysChanged = contextOrScopeChanged | composer.changed((Object)stateHolder);
            Object onImport = composer.rememberedValue();
            if (importKeysChanged || onImport == empty) {
               onImport = new ImportBoardsAction(context, scope, stateHolder);
               composer.updateRememberedValue(onImport);
            }

            Action0 importAction = (Action0)onImport;
            composer.endReplaceableGroup(false);
            ListCopy.render(importSection, null, (Action0)importAction, composer, 6, 6);
         }

         composer.endReplaceableGroup(false);
         ComposableLambda whatsNewSection = SettingsComposables.debugSection;
         // A null Debug section falls back to the companion default, so the switch still has a
         // value when none is stored.
         Settings.Debug debug = this.settings.getDebug();
         boolean whatsNewOverride = (debug == null ? Settings.Debug.Companion.getDefault() : debug).getWhatsNewOverride();
         composer.startReplaceableGroup(5004770);
         SettingsStateUpdater actions = this.actions;
         boolean actionsChanged = composer.changed((Object)actions);
         Object onWhatsNewChange = composer.rememberedValue();
         // The switch reports through a DeveloperSettingsCallback of kind 10 on actions, keyed on
         // actions alone.
         if (actionsChanged || onWhatsNewChange == empty) {
            onWhatsNewChange = new DeveloperSettingsCallback(actions, 10);
            composer.updateRememberedValue(onWhatsNewChange);
         }

         composer.endReplaceableGroup(false);
         ViewGeometry.b(whatsNewSection, whatsNewOverride, null, false, false, (Function1)onWhatsNewChange, composer, 6, 28);
         composer.startReplaceableGroup(-1655500676);
         // The four OCR rows are emitted only when hasOcr is set; the group opened just before is
         // closed after them either way.
         if (this.flags.hasOcr) {
            ComposableLambda showOcrOnboardingSection = SettingsComposables.navigationSection;
            composer.startReplaceableGroup(5004770);
            OcrOnboardingNavigator navigator = this.navigator;
            boolean navigatorChanged = composer.changed((Object)navigator);
            Object onShowOcrOnboarding = composer.rememberedValue();
            if (navigatorChanged || onShowOcrOnboarding == empty) {
               // The show row uses a y_2 instance that names
               // OcrOnboardingNavigator.navigateToOcrOnboarding, a method with no arguments and no
               // result, bound to this navigator. It is rebuilt only when the navigator changes.
               onShowOcrOnboarding = new androidx.activity.y_2(0, navigator, OcrOnboardingNavigator.class, "navigateToOcrOnboarding", "navigateToOcrOnboarding()V", 0, 16);
               composer.updateRememberedValue(onShowOcrOnboarding);
            }

            ActionCallback showOcrOnboarding = (ActionCallback)onShowOcrOnboarding;
            composer.endReplaceableGroup(false);
            ListCopy.render(showOcrOnboardingSection, null, (Action0)showOcrOnboarding, composer, 6, 6);
            ComposableLambda resetOcrOnboardingSection = SettingsComposables.captureSection;
            composer.startReplaceableGroup(-1633490746);
            // Reset rows capture both actions and context, so a change to either rebuilds the
            // action; kind 1 goes with the reset-OCR-onboarding row.
            boolean resetOcrOnboardingChanged = composer.changed((Object)actions) | composer.changed((Object)context);
            Object onResetOcrOnboarding = composer.rememberedValue();
            if (resetOcrOnboardingChanged || onResetOcrOnboarding == empty) {
               onResetOcrOnboarding = new ResetIntroActions(actions, context, 1);
               composer.updateRememberedValue(onResetOcrOnboarding);
            }

            Action0 resetOcrOnboarding = (Action0)onResetOcrOnboarding;
            composer.endReplaceableGroup(false);
            ListCopy.render(resetOcrOnboardingSection, null, resetOcrOnboarding, composer, 6, 6);
            ComposableLambda showOcrApprovalSection = SettingsComposables.hintsSection;
            composer.startReplaceableGroup(5004770);
            OcrOnboardingNavigator approvalNavigator = this.navigator;
            boolean approvalNavigatorChanged = composer.changed((Object)approvalNavigator);
            Object onShowOcrApproval = composer.rememberedValue();
            if (approvalNavigatorChanged || onShowOcrApproval == empty) {
               // The approval row uses a DeveloperSettingsNavigation of kind 4 on the same
               // navigator instead of a method reference.
               onShowOcrApproval = new DeveloperSettingsNavigation(approvalNavigator, 4);
               composer.updateRememberedValue(onShowOcrApproval);
            }

            Action0 showOcrApproval = (Action0)onShowOcrApproval;
            composer.endReplaceableGroup(false);
            ListCopy.render(showOcrApprovalSection, null, showOcrApproval, composer, 6, 6);
            ComposableLambda resetOcrApprovalSection = SettingsComposables.ocrSection;
            composer.startReplaceableGroup(-1633490746);
            boolean resetOcrApprovalChanged = composer.changed((Object)actions) | composer.changed((Object)context);
            Object onResetOcrApproval = composer.rememberedValue();
            if (resetOcrApprovalChanged || onResetOcrApproval == empty) {
               // Kind 2 goes with the reset-OCR-approval row.
               onResetOcrApproval = new ResetIntroActions(actions, context, 2);
               composer.updateRememberedValue(onResetOcrApproval);
            }

            Action0 resetOcrApproval = (Action0)onResetOcrApproval;
            composer.endReplaceableGroup(false);
            ListCopy.render(resetOcrApprovalSection, null, resetOcrApproval, composer, 6, 6);
         }

         composer.endReplaceableGroup(false);
         ComposableLambda resetWhatsNewSection = SettingsComposables.notificationSection;
         // The remaining reset rows follow one pattern. The kinds run from 3 to 7 in row order,
         // and kind 0 goes with the final reset-all row. Keep each kind with its row when
         // reordering, and keep every changed call inside its own group.
         composer.startReplaceableGroup(-1633490746);
         boolean resetWhatsNewChanged = composer.changed((Object)actions) | composer.changed((Object)context);
         Object onResetWhatsNew = composer.rememberedValue();
         if (resetWhatsNewChanged || onResetWhatsNew == empty) {
            onResetWhatsNew = new ResetIntroActions(actions, context, 3);
            composer.updateRememberedValue(onResetWhatsNew);
         }

         // resetAction is reused for each remaining row, but each row assigns it just before its
         // own render, so no row gets another row's action.
         Action0 resetAction = (Action0)onResetWhatsNew;
         composer.endReplaceableGroup(false);
         ListCopy.render(resetWhatsNewSection, null, resetAction, composer, 6, 6);
         ComposableLambda resetCaptureIntroSection = SettingsComposables.privacySection;
         composer.startReplaceableGroup(-1633490746);
         boolean resetCaptureIntroChanged = composer.changed((Object)actions) | composer.changed((Object)context);
         Object onResetCaptureIntro = composer.rememberedValue();
         if (resetCaptureIntroChanged || onResetCaptureIntro == empty) {
            onResetCaptureIntro = new ResetIntroActions(actions, context, 4);
            composer.updateRememberedValue(onResetCaptureIntro);
         }

         resetAction = (Action0)onResetCaptureIntro;
         composer.endReplaceableGroup(false);
         ListCopy.render(resetCaptureIntroSection, null, resetAction, composer, 6, 6);
         ComposableLambda resetTryDemoModeSection = SettingsComposables.storageSection;
         composer.startReplaceableGroup(-1633490746);
         boolean resetTryDemoModeChanged = composer.changed((Object)actions) | composer.changed((Object)context);
         Object onResetTryDemoMode = composer.rememberedValue();
         if (resetTryDemoModeChanged || onResetTryDemoMode == empty) {
            onResetTryDemoMode = new ResetIntroActions(actions, context, 5);
            composer.updateRememberedValue(onResetTryDemoMode);
         }

         resetAction = (Action0)onResetTryDemoMode;
         composer.endReplaceableGroup(false);
         ListCopy.render(resetTryDemoModeSection, null, resetAction, composer, 6, 6);
         ComposableLambda resetManualAssistTipSection = SettingsComposables.aboutSection;
         composer.startReplaceableGroup(-1633490746);
         boolean resetManualAssistTipChanged = composer.changed((Object)actions) | composer.changed((Object)context);
         Object onResetManualAssistTip = composer.rememberedValue();
         if (resetManualAssistTipChanged || onResetManualAssistTip == empty) {
            onResetManualAssistTip = new ResetIntroActions(actions, context, 6);
            composer.updateRememberedValue(onResetManualAssistTip);
         }

         resetAction = (Action0)onResetManualAssistTip;
         composer.endReplaceableGroup(false);
         ListCopy.render(resetManualAssistTipSection, null, resetAction, composer, 6, 6);
         ComposableLambda resetFavoriteNoteSection = SettingsComposables.supportSection;
         composer.startReplaceableGroup(-1633490746);
         boolean resetFavoriteNoteChanged = composer.changed((Object)actions) | composer.changed((Object)context);
         Object onResetFavoriteNote = composer.rememberedValue();
         if (resetFavoriteNoteChanged || onResetFavoriteNote == empty) {
            onResetFavoriteNote = new ResetIntroActions(actions, context, 7);
            composer.updateRememberedValue(onResetFavoriteNote);
         }

         resetAction = (Action0)onResetFavoriteNote;
         composer.endReplaceableGroup(false);
         ListCopy.render(resetFavoriteNoteSection, null, resetAction, composer, 6, 6);
         ComposableLambda resetAllIntrosSection = SettingsComposables.footerSection;
         composer.startReplaceableGroup(-1633490746);
         boolean resetAllIntrosChanged = composer.changed((Object)actions) | composer.changed((Object)context);
         Object onResetAllIntros = composer.rememberedValue();
         if (resetAllIntrosChanged || onResetAllIntros == empty) {
            // Kind 0 goes with the reset-all row at the bottom of the list.
            onResetAllIntros = new ResetIntroActions(actions, context, 0);
            composer.updateRememberedValue(onResetAllIntros);
         }

         resetAction = (Action0)onResetAllIntros;
         composer.endReplaceableGroup(false);
         ListCopy.render(resetAllIntrosSection, null, resetAction, composer, 6, 6);
      } else {
         composer.skipToGroupEnd();
      }

   }

   @Override
   public Object invoke(Object composer, Object changed) {
      // Generic Function2 entry: unboxes changed from any Number and returns Unit.
      this.invoke((ExportTarget)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
