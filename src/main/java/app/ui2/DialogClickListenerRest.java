// The OCR-approval branch (variant 1) of DialogClickListener, which saves the approval and tracks
// it; it waits for ocr.screens.SaveOcrApprovalLambda and the coroutine launcher names. Move it back
// into DialogClickListener's default branch once those compile.
package app.ui2;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;
import app.analytics.ApprovalState;
import app.analytics.SharingAnalytics;

import com.quaranix.postit.persistence.settings.SettingsRepository;

import ocr.screens.SaveOcrApprovalLambda;

final class DialogClickListenerRest {
    static void onClick(DialogInterface dialogInterface, Object obj3, Object obj2, Object obj) {
        switch (1) {
            default:
                // Any other variant: owner is analytics, payload is settings and extra is the
                // continue callback.
                SharingAnalytics analytics = (SharingAnalytics) obj3;
                SettingsRepository settingsRepository = (SettingsRepository) obj2;
                an.l_2 onContinue = (an.l_2) obj;
                bq.e_2 dispatcher = up.j0_2.a;
                vp.c_2 launchContext = zp.m_2.a.t;
                // The approval is saved in a launched coroutine, so the tracking and dismiss below
                // run without waiting for that save.
                up.a0_2.B(up.w0_2.o, launchContext, null, new SaveOcrApprovalLambda(settingsRepository, onContinue, null), 2);
                ((AnalyticsTracker) analytics).trackOcrApprovalShown(ApprovalState.APPROVED);
                dialogInterface.dismiss();
                return;
        }
    }
}
