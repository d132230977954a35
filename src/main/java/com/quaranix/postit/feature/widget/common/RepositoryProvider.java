/*
 * Produces one of three JSON adapter objects on demand. The choice is fixed by the id given at
 * construction, and each is built from the shared ApiServiceHolder.
 */
package com.quaranix.postit.feature.widget.common;

import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl;
import com.quaranix.postit.persistence.settings.SettingsRepositoryImpl;

import functions.Action0;

import holders.ApiServiceHolder;

public final class RepositoryProvider implements Action0 {
    public final ApiServiceHolder source;

    public RepositoryProvider(ApiServiceHolder jsonAdapter, int providerId) {
        this.source = jsonAdapter;
        this.providerId = providerId;
    }

    @Override
    public final Object invoke() {
        // 0 gives the widget settings adapter and 1 the accounts adapter. Any other id, including
        // a negative one, falls through to the app settings adapter.
        switch (this.providerId) {
            case 0:
                return WidgetSettingsRepositoryImpl.createSettingsAdapter(this.source);
            case 1:
                return AccountsRepositoryImpl.createAccountsAdapter(this.source);
            default:
                return SettingsRepositoryImpl.settingsJsonAdapter(this.source);
        }
    }

    public final int providerId;
}
