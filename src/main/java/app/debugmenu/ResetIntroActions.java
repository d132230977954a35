/*
 * Performs one debug reset, chosen by variant, when invoked with no arguments: it passes a new
 * SettingsLambdaDispatcher to the settings store's updateSettings and then shows a toast naming
 * the reset. The context and store are supplied once at construction and reused by every call, and
 * the result is always Unit.INSTANCE.
 */
package app.debugmenu;

import android.content.Context;

import app.compose.SettingsStateUpdater;

import com.google.android.gms.internal.measurement.UiUtils;
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Debug menu reset actions; {@code variant} selects which setting is reset.
 */
public final class ResetIntroActions implements Function0 {
    public final Context appContext;
    public final int variant;
    public final SettingsStateUpdater settingsStore;

    /**
     * Parameter order differs from field order: store first, then context, then the variant index.
     */
    public ResetIntroActions(SettingsStateUpdater settingsStateUpdater, Context context, int variant) {
        this.variant = variant;
        this.settingsStore = settingsStateUpdater;
        this.appContext = context;
    }

    @Override
    public final Object invoke() {
        int selected = this.variant;
        // The variant does not equal the dispatcher index passed along; for example variant 0
        // sends 10 and announces "All Intros Reset", while variant 5 sends 9.
        switch (selected) {
            case 0: {
                // updateSettings runs before the toast, so the message appears only after the
                // update call returns without throwing.
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(10));
                UiUtils.showToast(this.appContext, "All Intros Reset");
            }
            break;
            case 1: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(6));
                UiUtils.showToast(this.appContext, "OCR Onboarding Reset");
            }
            break;
            case 2: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(7));
                UiUtils.showToast(this.appContext, "OCR Approval Reset");
            }
            break;
            case 3: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(8));
                UiUtils.showToast(this.appContext, "What's New Reset");
            }
            break;
            case 4: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(12));
                UiUtils.showToast(this.appContext, "Capture Intro Reset");
            }
            break;
            case 5: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(9));
                UiUtils.showToast(this.appContext, "Try Demo Mode Reset");
            }
            break;
            case 6: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(13));
                UiUtils.showToast(this.appContext, "Manual Assist Tip Reset");
            }
            break;
            // Variant 7 and any other unlisted value land here and send index 11.
            default: {
                this.settingsStore.updateSettings((kotlin.jvm.functions.Function1) new SettingsLambdaDispatcher(11));
                UiUtils.showToast(this.appContext, "Favorite Note Onboarding Reset");
            }
        }
        return Unit.INSTANCE;
    }
}
