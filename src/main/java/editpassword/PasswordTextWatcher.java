/*
 * Pushes the text of a password field into the edit-password view model after each change, so the
 * view model follows every edit, not only focus loss. kind selects the setter: 0 for the current
 * password, 1 for the new one, and any other value for the confirmation.
 */
package editpassword;

import android.text.Editable;
import android.text.TextWatcher;

import com.quaranix.postit.feature.settings.userprofile.editpassword.EditPasswordFragment;


public final class PasswordTextWatcher implements TextWatcher {

    public final int kind;
    public final EditPasswordFragment fragment;

    private final void onBeforeEdit(int i, int i2, int i3, CharSequence charSequence) {}

    private final void onEditCommit(int i, int i2, int i3, CharSequence charSequence) {}

    private final void onEditDiscard(int i, int i2, int i3, CharSequence charSequence) {}

    private final void onEditFlush(int i, int i2, int i3, CharSequence charSequence) {}

    private final void onEditRestore(int i, int i2, int i3, CharSequence charSequence) {}

    private final void onEditStep(int i, int i2, int i3, CharSequence charSequence) {}

    public PasswordTextWatcher(EditPasswordFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                // String.valueOf yields the text null if the Editable is null.
                this.fragment.getViewModel().setConfirmPassword(String.valueOf(editable));
            } else {
                this.fragment.getViewModel().setNewPassword(String.valueOf(editable));
            }
        } else {
            this.fragment.getViewModel().setCurrentPassword(String.valueOf(editable));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Nothing happens before or during a change; only afterTextChanged updates the view model.
        int kind = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        int kind = this.kind;
    }
}
