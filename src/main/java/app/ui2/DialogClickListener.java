/*
 * Handles dialog clicks for two uses chosen by variant, casting the three Object fields
 * differently in each. Variant 0 records the tapped list item's key in an AlertDialogFragment,
 * then either closes the dialog at once or refreshes its positive button. Any other variant
 * launches SaveOcrApprovalLambda with the settings repository and the continue callback, reports
 * CaptureCallback.Approved through trackOcrApprovalShown, and dismisses the dialog.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;


import com.quaranix.postit.common.ui.AlertDialogFragment;
import com.quaranix.postit.persistence.settings.SettingsRepository;

import app.analytics.AnalyticsTracker;
import app.analytics.CaptureCallback;
import app.analytics.SharingAnalytics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import ocr.screens.SaveOcrApprovalLambda;

import java.util.List;


public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public DialogClickListener(Object owner, Object payload, Object extra, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            case 0:
                AlertDialogFragment fragment = (AlertDialogFragment) this.owner;
                List items = (List) this.payload;
                CharSequence charSequence = (CharSequence) this.extra;
                // The clicked position indexes the list, so it must fall inside its bounds.
                fragment.setSelectedKey(((ListItem2) items.get(which)).getKey());
                // With extra null, a single tap both selects and closes with POSITIVE; otherwise
                // the dialog stays open and only its positive button is updated to match the
                // selection.
                if (charSequence == null) {
                    fragment.onDialogResult(DialogResultCode.POSITIVE);
                    fragment.dismiss();
                    return;
                }
                // getDialog can be null once the fragment has no dialog, in which case the tap
                // only records the key.
                Dialog dialog = fragment.getDialog();
                if (dialog != null) {
                    fragment.updatePositiveButton(dialog);
                    return;
                }
                return;
            default:
                SharingAnalytics analytics = (SharingAnalytics) this.owner;
                SettingsRepository settingsRepository = (SettingsRepository) this.payload;
                Function1 onContinue = (Function1) this.extra;
                // Launched in GlobalScope, so the work is not cancelled by the dismiss below; the
                // immediate main dispatcher starts it in place when the click already arrives on
                // the main thread.
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain().getImmediate(), CoroutineStart.DEFAULT, (Function2) new SaveOcrApprovalLambda(settingsRepository, onContinue));
                ((AnalyticsTracker) analytics).trackOcrApprovalShown(CaptureCallback.Approved);
                dialogInterface.dismiss();
                return;
        }
    }
}
