/*
 * Supplies WidgetSettingsRepositoryImpl instances. It holds one provider for the context and one
 * for the JSON dependency, and each get builds a new repository from them.
 */
package com.quaranix.postit.feature.widget.common;

import android.content.Context;

import holders.ApiServiceHolder;

import providers.DoubleCheck;
import providers.Provider2;

import concurrent.MissingFieldsUtil;

import sources.RateLimiterProvider;

public final class WidgetSettingsRepositoryImpl_Factory implements Provider2 {
    private final Provider2 contextProvider;
    private final Provider2 moshiProvider;

    public WidgetSettingsRepositoryImpl_Factory(Provider2 provider2, Provider2 provider22) {
        this.contextProvider = provider2;
        this.moshiProvider = provider22;
    }

    public static WidgetSettingsRepositoryImpl_Factory create(RateLimiterProvider rateLimiterProvider, RateLimiterProvider rateLimiterProvider2) {
        // This overload checks both RateLimiterProvider arguments with checkNotMissing before
        // storing them. The Provider2 overload below stores its arguments as given.
        return new WidgetSettingsRepositoryImpl_Factory(MissingFieldsUtil.checkNotMissing(rateLimiterProvider), MissingFieldsUtil.checkNotMissing(rateLimiterProvider2));
    }

    public static WidgetSettingsRepositoryImpl newInstance(Context context, ApiServiceHolder jsonAdapter) {
        return new WidgetSettingsRepositoryImpl(context, jsonAdapter);
    }

    @Override
    public WidgetSettingsRepositoryImpl get() {
        // The context is resolved now, but the second provider is passed wrapped by
        // DoubleCheck.provider rather than resolved. The repository therefore receives a holder,
        // not a ready value.
        return newInstance((Context) this.contextProvider.get(), DoubleCheck.provider(this.moshiProvider));
    }

    public static WidgetSettingsRepositoryImpl_Factory create(Provider2 provider2, Provider2 provider22) {
        return new WidgetSettingsRepositoryImpl_Factory(provider2, provider22);
    }
}
