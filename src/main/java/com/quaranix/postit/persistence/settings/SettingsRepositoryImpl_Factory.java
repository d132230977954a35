/*
 * Builds SettingsRepositoryImpl objects from a context provider and a Moshi provider. Either
 * create overload yields a factory holding Dagger providers, and get() reads the context and wraps
 * the Moshi provider before calling newInstance.
 */
package com.quaranix.postit.persistence.settings;

import android.content.Context;

import com.squareup.moshi.Moshi;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
    private final Provider<Context> contextProvider;
    private final Provider<Moshi> moshiProvider;

    /**
     * Stores the providers without reading them; nothing is resolved until get().
     */
    public SettingsRepositoryImpl_Factory(final Provider<Context> contextProvider, final Provider<Moshi> moshiProvider) {
        this.contextProvider = contextProvider;
        this.moshiProvider = moshiProvider;
    }

    /**
     * Each argument passes through Providers.asDaggerProvider before storing.
     */
    public static SettingsRepositoryImpl_Factory create(final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<Moshi> moshiProvider) {
        return new SettingsRepositoryImpl_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(moshiProvider));
    }

    /**
     * The context arrives already resolved and Moshi only as a Lazy, so a caller can build a
     * repository without creating Moshi yet.
     */
    public static SettingsRepositoryImpl newInstance(final Context context, final Lazy<Moshi> moshi) {
        return new SettingsRepositoryImpl(context, moshi);
    }

    /**
     * Takes Dagger providers as they are, without the conversion done by the javax.inject
     * overload.
     */
    public static SettingsRepositoryImpl_Factory create(final Provider<Context> contextProvider, final Provider<Moshi> moshiProvider) {
        return new SettingsRepositoryImpl_Factory(contextProvider, moshiProvider);
    }

    @Override
    public SettingsRepositoryImpl get() {
        // Every call builds a new repository. Moshi goes through DoubleCheck.lazy, which matches the
        // Lazy parameter.
        return newInstance(this.contextProvider.get(), DoubleCheck.lazy(this.moshiProvider));
    }
}
