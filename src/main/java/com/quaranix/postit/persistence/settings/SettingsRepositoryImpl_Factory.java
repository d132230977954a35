package com.quaranix.postit.persistence.settings;

import android.content.Context;

/**
 * Builds settings repositories from a context provider and a moshi provider.
 */
public final class SettingsRepositoryImpl_Factory implements cm.e_2 {
    private final cm.e_2 contextProvider;
    private final cm.e_2 moshiProvider;

    public SettingsRepositoryImpl_Factory(final cm.e_2 contextProvider, final cm.e_2 moshiProvider) {
        this.contextProvider = contextProvider;
        this.moshiProvider = moshiProvider;
    }

    /**
     * Each argument passes through dc.a_2.e before storing.
     */
    public static SettingsRepositoryImpl_Factory create(final lm.a_2 contextProvider, final lm.a_2 moshiProvider) {
        return new SettingsRepositoryImpl_Factory(dc.a_2.e(contextProvider), dc.a_2.e(moshiProvider));
    }

    public static SettingsRepositoryImpl newInstance(final Context context, final tl.a_2 moshi) {
        return new SettingsRepositoryImpl(context, moshi);
    }

    public static SettingsRepositoryImpl_Factory create(final cm.e_2 contextProvider, final cm.e_2 moshiProvider) {
        return new SettingsRepositoryImpl_Factory(contextProvider, moshiProvider);
    }

    @Override
    public SettingsRepositoryImpl get() {
        // Every call builds a new repository. Moshi goes through cm.b_2.a, which matches the
        // tl.a_2 parameter.
        return newInstance((Context)this.contextProvider.get(), cm.b_2.a(this.moshiProvider));
    }
}
