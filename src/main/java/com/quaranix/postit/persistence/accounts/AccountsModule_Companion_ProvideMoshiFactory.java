/*
 * Supplies the Moshi instance for injection: get() and the static provideMoshi both take the value
 * from AccountsModule.Companion.provideMoshi and pass it through c5_2.checkNotNullFromProvides
 * before returning it, and create() always hands back the one factory held by InstanceHolder.
 */
package com.quaranix.postit.persistence.accounts;

import com.google.android.gms.internal.measurement.c5_2;

import com.squareup.moshi.Moshi;
import dagger.internal.Factory;

public final class AccountsModule_Companion_ProvideMoshiFactory implements Factory<Moshi> {
    public static AccountsModule_Companion_ProvideMoshiFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Moshi provideMoshi() {
        Moshi moshi = AccountsModule.Companion.provideMoshi();
        c5_2.checkNotNullFromProvides(moshi);
        return moshi;
    }

    @Override
    public Moshi get() {
        return provideMoshi();
    }

    public static final class InstanceHolder {
        static final AccountsModule_Companion_ProvideMoshiFactory INSTANCE = new AccountsModule_Companion_ProvideMoshiFactory();

        private InstanceHolder() {}
    }
}
