package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;
import app.analytics.ApprovalState;
import app.analytics.SharingAnalytics;
import app.capture2.Logger2;

import com.quaranix.postit.common.ui.AlertDialogFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import java.util.List;

import ocr.screens.SaveOcrApprovalLambda;

/**
 * One listener type serves two dialogs; variant picks the branch, and owner, payload and extra
 * change meaning with it.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public DialogClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.variant = i;
        this.owner = obj;
        this.payload = obj2;
        this.extra = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.variant;
        Object obj = this.extra;
        Object obj2 = this.payload;
        Object obj3 = this.owner;
        switch (i2) {
            case 0:
                // In variant 0, owner is the fragment, payload is the item list and extra is the
                // optional positive button text.
                AlertDialogFragment fragment = (AlertDialogFragment) obj3;
                List items = (List) obj2;
                CharSequence charSequence = (CharSequence) obj;
                Logger2 logger2 = AlertDialogFragment.Companion;
                // The clicked position i indexes the list, so it must fall inside its bounds.
                fragment.selectedKeyDelegate.setValue(fragment, AlertDialogFragment.delegatedProperties[0], ((ListItem2) items.get(i)).key);
                // With no positive button text the choice is final: the result is sent and the
                // dialog is closed.
                if (charSequence == null) {
                    fragment.onDialogResult(DialogResultCode.POSITIVE);
                    fragment.y(false, false);
                    return;
                }
                // With positive button text the dialog stays open and only the button state is
                // refreshed, if a dialog exists.
                Dialog dialog = fragment.z;
                if (dialog != null) {
                    fragment.updatePositiveButton(dialog);
                    return;
                }
                return;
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
