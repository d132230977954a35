/*
 * Forwards a dialog's show event to the fragment's onDialogReady, passing the Dialog captured at
 * construction rather than the DialogInterface the callback receives.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quaranix.postit.common.ui.BaseDialogFragment;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public DialogShowListener(BaseDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final BaseDialogFragment fragment;
    public final Dialog dialog;

    @Override
    public void onShow(DialogInterface dialog1) {
        fragment.onDialogReady(dialog);
    }
}
