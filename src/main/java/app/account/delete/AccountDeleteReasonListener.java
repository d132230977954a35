package app.account.delete;

import android.widget.RadioGroup;

import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteReasonFragment;

public final class AccountDeleteReasonListener implements RadioGroup.OnCheckedChangeListener {
    public final AccountDeleteReasonFragment fragment;

    public AccountDeleteReasonListener(AccountDeleteReasonFragment accountDeleteReasonFragment) {
        this.fragment = accountDeleteReasonFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        AccountDeleteReasonFragment accountDeleteReasonFragment = this.fragment;
        // Any checked option that is not one of the fixed reasons counts as a free-text reason
        accountDeleteReasonFragment.getViewModel().selectReason(checkedId == accountDeleteReasonFragment.getBinding().noLongerUseOption.getId() ? DeleteReason.noLongerUse : checkedId == accountDeleteReasonFragment.getBinding().switchingPlatformOption.getId() ? DeleteReason.switchingPlatform : checkedId == accountDeleteReasonFragment.getBinding().multipleAccountsOption.getId() ? DeleteReason.multipleAccounts : checkedId == accountDeleteReasonFragment.getBinding().privacyConcernsOption.getId() ? DeleteReason.privacyConcerns : new OtherDeleteReason(""));
    }
}
