/*
 * Copies a password field's text into the edit-password view model when that field loses focus.
 * One class serves all three fields: kind 0 is the current password, kind 1 the new password, and
 * any other kind the confirmation. Gaining focus does nothing.
 */
package editpassword;

import android.view.View;

import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment;


public final class PasswordFocusListener implements View.OnFocusChangeListener {

    public final int kind;
    public final EditPasswordFragment fragment;

    public PasswordFocusListener(EditPasswordFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                {
                    if (!hasFocus) {
                        // String.valueOf turns a null getText result into the text null rather
                        // than throwing.
                        fragment.getViewModel().setCurrentPassword(String.valueOf(fragment.getBinding().getCurrentPasswordEdit().getText()));
                    }
                    return;
                }
            case 1:
                {
                    if (!hasFocus) {
                        fragment.getViewModel().setNewPassword(String.valueOf(fragment.getBinding().getNewPasswordEdit().getText()));
                    }
                    return;
                }
            default:
                {
                    if (!hasFocus) {
                        fragment.getViewModel().setConfirmPassword(String.valueOf(fragment.getBinding().getConfirmPasswordEdit().getText()));
                    }
                    return;
                }
        }
    }
}
