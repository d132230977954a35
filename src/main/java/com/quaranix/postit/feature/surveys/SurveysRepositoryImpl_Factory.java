package com.quaranix.postit.feature.surveys;

import analytics.Analytics;

import appinfo.AppInfo;

import app.content.EmojiMarker;

import coroutines.CoroutineScope;

import concurrent.MissingFieldsUtil;

import injection.ApiServiceHolder;

import app.persistence.Database;

import provider.LazyFactory;
import provider.Provider2;

import ratelimit.RateLimiterProvider;

import app.storage.BoardStore;

/**
 * Holds seven providers and reads them each time a SurveysRepositoryImpl is built.
 */
public final class SurveysRepositoryImpl_Factory implements Provider2 {
    private final Provider2 scopeProvider;

    private final Provider2 moshiProvider;

    private final Provider2 databaseProvider;

    private final Provider2 databaseOperationQueueProvider;

    private final Provider2 appInfoProvider;

    private final Provider2 remoteConfigProvider;

    private final Provider2 analyticsProvider;

    public SurveysRepositoryImpl_Factory(Provider2 scopeProvider,
                                  Provider2 moshiProvider,
                                  Provider2 databaseProvider,
                                  Provider2 databaseOperationQueueProvider,
                                  Provider2 appInfoProvider,
                                  Provider2 remoteConfigProvider,
                                  Provider2 analyticsProvider) {
        this.scopeProvider = scopeProvider;
        this.moshiProvider = moshiProvider;
        this.databaseProvider = databaseProvider;
        this.databaseOperationQueueProvider = databaseOperationQueueProvider;
        this.appInfoProvider = appInfoProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public SurveysRepositoryImpl get() {
        // Moshi is wrapped as lazy, so its provider is not called here; the other six are called
        // once per get.
        return newInstance((CoroutineScope) scopeProvider.get(), LazyFactory.lazy(moshiProvider), (Database) databaseProvider.get(), (BoardStore) databaseOperationQueueProvider.get(), (AppInfo) appInfoProvider.get(), (EmojiMarker) remoteConfigProvider.get(), (Analytics) analyticsProvider.get());
    }

    /**
     * Converts each argument with asProvider; order matters because all seven parameters share one
     * type.
     */
    public static SurveysRepositoryImpl_Factory create(RateLimiterProvider scopeProvider,
                                                RateLimiterProvider moshiProvider,
                                                RateLimiterProvider databaseProvider,
                                                RateLimiterProvider databaseOperationQueueProvider,
                                                RateLimiterProvider appInfoProvider,
                                                RateLimiterProvider remoteConfigProvider,
                                                RateLimiterProvider analyticsProvider) {
        return new SurveysRepositoryImpl_Factory(MissingFieldsUtil.asProvider(scopeProvider), MissingFieldsUtil.asProvider(moshiProvider), MissingFieldsUtil.asProvider(databaseProvider), MissingFieldsUtil.asProvider(databaseOperationQueueProvider), MissingFieldsUtil.asProvider(appInfoProvider), MissingFieldsUtil.asProvider(remoteConfigProvider), MissingFieldsUtil.asProvider(analyticsProvider));
    }

    public static SurveysRepositoryImpl_Factory create(Provider2 scopeProvider,
                                                Provider2 moshiProvider,
                                                Provider2 databaseProvider,
                                                Provider2 databaseOperationQueueProvider,
                                                Provider2 appInfoProvider,
                                                Provider2 remoteConfigProvider,
                                                Provider2 analyticsProvider) {
        // Arguments go in as given, so swapping two of them would not be caught at compile time.
        return new SurveysRepositoryImpl_Factory(scopeProvider, moshiProvider, databaseProvider, databaseOperationQueueProvider, appInfoProvider, remoteConfigProvider, analyticsProvider);
    }

    /**
     * The parameter names come from the repository; the declared types are the ones listed here.
     */
    public static SurveysRepositoryImpl newInstance(CoroutineScope scope, ApiServiceHolder moshi,
                                             Database database, BoardStore databaseOperationQueue,
                                             AppInfo appInfo, EmojiMarker remoteConfig,
                                             Analytics analytics) {
        return new SurveysRepositoryImpl(scope, moshi, database, databaseOperationQueue, appInfo, remoteConfig, analytics);
    }
}
