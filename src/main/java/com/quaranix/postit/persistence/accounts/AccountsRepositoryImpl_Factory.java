/*
 * Builds AccountsRepositoryImpl objects for injection from five providers: context, coroutine
 * scope, Moshi, the token migration and the image loader holder. The two create overloads differ
 * only in whether the providers still need wrapping. newInstance is the plain constructor call,
 * and get() reads every provider and hands the values to newInstance.
 */
package com.quaranix.postit.persistence.accounts;

import android.content.Context;

import imageloader.SecureImageLoaderHolder;
import kotlinx.coroutines.CoroutineScope;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AccountsRepositoryImpl_Factory implements Factory<AccountsRepositoryImpl> {
    private final Provider contextProvider;
    private final Provider imageLoaderContractProvider;
    private final Provider moshiProvider;
    private final Provider scopeProvider;
    private final Provider trelloAccountMigrationProvider;

    /**
     * Arguments arrive in the repository's constructor order (context, scope, Moshi, migration,
     * image loader), not the field declaration order above; since every field is a raw Provider,
     * swapping two arguments would still compile but inject the wrong objects.
     */
    public AccountsRepositoryImpl_Factory(final Provider contextProvider, final Provider scopeProvider, final Provider moshiProvider, final Provider trelloAccountMigrationProvider, final Provider imageLoaderContractProvider) {
        this.contextProvider = contextProvider;
        this.scopeProvider = scopeProvider;
        this.moshiProvider = moshiProvider;
        this.trelloAccountMigrationProvider = trelloAccountMigrationProvider;
        this.imageLoaderContractProvider = imageLoaderContractProvider;
    }

    /**
     * For javax.inject providers, each one is converted with Providers.asDaggerProvider before the
     * constructor stores it.
     */
    public static AccountsRepositoryImpl_Factory create(final javax.inject.Provider contextProvider, final javax.inject.Provider scopeProvider, final javax.inject.Provider moshiProvider, final javax.inject.Provider trelloAccountMigrationProvider, final javax.inject.Provider imageLoaderContractProvider) {
        return new AccountsRepositoryImpl_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(scopeProvider), Providers.asDaggerProvider(moshiProvider), Providers.asDaggerProvider(trelloAccountMigrationProvider), Providers.asDaggerProvider(imageLoaderContractProvider));
    }

    public static AccountsRepositoryImpl newInstance(final Context context, final CoroutineScope scope, final dagger.Lazy moshi, final TrelloTokenMigration trelloTokenMigration, final SecureImageLoaderHolder imageLoaderContract) {
        return new AccountsRepositoryImpl(context, scope, moshi, trelloTokenMigration, imageLoaderContract);
    }

    public static AccountsRepositoryImpl_Factory create(final Provider contextProvider, final Provider scopeProvider, final Provider moshiProvider, final Provider trelloAccountMigrationProvider, final Provider imageLoaderContractProvider) {
        return new AccountsRepositoryImpl_Factory(contextProvider, scopeProvider, moshiProvider, trelloAccountMigrationProvider, imageLoaderContractProvider);
    }

    @Override
    public AccountsRepositoryImpl get() {
        // Moshi is passed as DoubleCheck.lazy of its provider, so that provider is not asked until
        // the repository first reads the Lazy, and later reads return the same value; the casts
        // are needed because the fields are raw Provider types.
        return newInstance((Context)this.contextProvider.get(), (CoroutineScope)this.scopeProvider.get(), DoubleCheck.lazy(this.moshiProvider), (TrelloTokenMigration)this.trelloAccountMigrationProvider.get(), (SecureImageLoaderHolder)this.imageLoaderContractProvider.get());
    }
}
