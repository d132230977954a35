/*
 * Turns the checked radio button of the delete-reason screen into a reason object and hands it to
 * the view model that the fragment exposes.
 */
package app.account.delete;

import android.widget.RadioGroup;

import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteReasonFragment;

public final class AccountDeleteReasonListener implements RadioGroup.OnCheckedChangeListener {
    public final AccountDeleteReasonFragment fragment;

    public AccountDeleteReasonListener(AccountDeleteReasonFragment accountDeleteReasonFragment) {
        this.fragment = accountDeleteReasonFragment;
    }

    /**
     * Ids are read from the binding on every call and tested in a fixed order: no longer use,
     * switching platform, multiple accounts, then privacy concerns. The fallback builds a new
     * OtherDeleteReason with empty text each time, so repeated checks never share one instance.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any checked option that is not one of the fixed reasons counts as a free-text reason
        this.fragment.getViewModel().selectReason(checkedId == this.fragment.getBinding().noLongerUseOption.getId() ? DeleteReason.noLongerUse : checkedId == this.fragment.getBinding().switchingPlatformOption.getId() ? DeleteReason.switchingPlatform : checkedId == this.fragment.getBinding().multipleAccountsOption.getId() ? DeleteReason.multipleAccounts : checkedId == this.fragment.getBinding().privacyConcernsOption.getId() ? DeleteReason.privacyConcerns : new OtherDeleteReason(""));
    }
}
