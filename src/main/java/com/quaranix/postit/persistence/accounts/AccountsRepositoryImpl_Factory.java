package com.quaranix.postit.persistence.accounts;

import android.content.Context;

import bg.ImageLoaderContract;
import up.y_2;

public final class AccountsRepositoryImpl_Factory implements cm.e_2 {
    private final cm.e_2 contextProvider;
    private final cm.e_2 imageLoaderContractProvider;
    private final cm.e_2 moshiProvider;
    private final cm.e_2 scopeProvider;
    private final cm.e_2 trelloAccountMigrationProvider;

    /**
     * All five providers share one type, so swapping arguments still compiles but fails with
     * ClassCastException in get().
     */
    public AccountsRepositoryImpl_Factory(final cm.e_2 contextProvider, final cm.e_2 scopeProvider, final cm.e_2 moshiProvider, final cm.e_2 trelloAccountMigrationProvider, final cm.e_2 imageLoaderContractProvider) {
        this.contextProvider = contextProvider;
        this.scopeProvider = scopeProvider;
        this.moshiProvider = moshiProvider;
        this.trelloAccountMigrationProvider = trelloAccountMigrationProvider;
        this.imageLoaderContractProvider = imageLoaderContractProvider;
    }

    /**
     * Each argument is passed through dc.a_2.e before storing. The argument order is context,
     * scope, moshi, migration, image loader, which differs from the field order.
     */
    public static AccountsRepositoryImpl_Factory create(final lm.a_2 contextProvider, final lm.a_2 scopeProvider, final lm.a_2 moshiProvider, final lm.a_2 trelloAccountMigrationProvider, final lm.a_2 imageLoaderContractProvider) {
        return new AccountsRepositoryImpl_Factory(dc.a_2.e(contextProvider), dc.a_2.e(scopeProvider), dc.a_2.e(moshiProvider), dc.a_2.e(trelloAccountMigrationProvider), dc.a_2.e(imageLoaderContractProvider));
    }

    public static AccountsRepositoryImpl newInstance(final Context context, final y_2 scope, final tl.a_2 moshi, final TrelloTokenMigration trelloTokenMigration, final ImageLoaderContract imageLoaderContract) {
        return new AccountsRepositoryImpl(context, scope, moshi, trelloTokenMigration, imageLoaderContract);
    }

    public static AccountsRepositoryImpl_Factory create(final cm.e_2 contextProvider, final cm.e_2 scopeProvider, final cm.e_2 moshiProvider, final cm.e_2 trelloAccountMigrationProvider, final cm.e_2 imageLoaderContractProvider) {
        return new AccountsRepositoryImpl_Factory(contextProvider, scopeProvider, moshiProvider, trelloAccountMigrationProvider, imageLoaderContractProvider);
    }

    @Override
    public AccountsRepositoryImpl get() {
        // Every call builds a new repository. The moshi provider goes through cm.b_2.a instead of
        // get(), which matches the tl.a_2 parameter of newInstance.
        return newInstance((Context)this.contextProvider.get(), (y_2)this.scopeProvider.get(), cm.b_2.a(this.moshiProvider), (TrelloTokenMigration)this.trelloAccountMigrationProvider.get(), (ImageLoaderContract)this.imageLoaderContractProvider.get());
    }
}
