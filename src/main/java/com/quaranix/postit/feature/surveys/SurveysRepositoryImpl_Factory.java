/*
 * Dagger factory for SurveysRepositoryImpl. It stores seven untyped providers. On each get it
 * reads six of them directly and wraps the Moshi provider in a lazy, so Moshi is built only when
 * the repository first asks for it. newInstance builds the repository from ready values, and
 * create mirrors the constructor's parameter order.
 */
package com.quaranix.postit.feature.surveys;

import app.analytics.AnalyticsTracker;

import info.AppInfo;

import app.remoteconfig.RemoteConfigRepository;

import kotlinx.coroutines.CoroutineScope;

import com.squareup.moshi.Moshi;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import app.persistence.Database;

import app.storage.BoardStore;

public final class SurveysRepositoryImpl_Factory implements dagger.internal.Factory<SurveysRepositoryImpl> {
    /**
     * Every provider is Provider<?>, so types are checked only by the casts in get; a mismatch
     * surfaces as ClassCastException when get runs.
     */
    private final Provider<?> scopeProvider;

    private final Provider<?> moshiProvider;

    private final Provider<?> databaseProvider;

    /**
     * Must yield a BoardStore, which becomes the repository's operation queue.
     */
    private final Provider<?> databaseOperationQueueProvider;

    private final Provider<?> appInfoProvider;

    private final Provider<?> remoteConfigProvider;

    private final Provider<?> analyticsProvider;

    public SurveysRepositoryImpl_Factory(Provider<?> scopeProvider,
                                  Provider<?> moshiProvider,
                                  Provider<?> databaseProvider,
                                  Provider<?> databaseOperationQueueProvider,
                                  Provider<?> appInfoProvider,
                                  Provider<?> remoteConfigProvider,
                                  Provider<?> analyticsProvider) {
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
        // Each call makes a new repository. DoubleCheck.lazy defers the Moshi lookup until first
        // read and remembers it afterwards. The cast to Provider<Moshi> is unchecked, so a
        // provider of the wrong type fails only when that lazy value is read, not here.
        return newInstance((CoroutineScope) scopeProvider.get(), DoubleCheck.lazy((Provider<Moshi>) moshiProvider), (Database) databaseProvider.get(), (BoardStore) databaseOperationQueueProvider.get(), (AppInfo) appInfoProvider.get(), (RemoteConfigRepository) remoteConfigProvider.get(), (AnalyticsTracker) analyticsProvider.get());
    }

    public static SurveysRepositoryImpl_Factory create(Provider<?> scopeProvider,
                                                Provider<?> moshiProvider,
                                                Provider<?> databaseProvider,
                                                Provider<?> databaseOperationQueueProvider,
                                                Provider<?> appInfoProvider,
                                                Provider<?> remoteConfigProvider,
                                                Provider<?> analyticsProvider) {
        // All seven parameters share one type, so swapping two still compiles and only breaks at
        // the casts in get.
        return new SurveysRepositoryImpl_Factory(scopeProvider, moshiProvider, databaseProvider, databaseOperationQueueProvider, appInfoProvider, remoteConfigProvider, analyticsProvider);
    }

    public static SurveysRepositoryImpl newInstance(CoroutineScope scope, Lazy<Moshi> moshi,
                                             Database database, BoardStore databaseOperationQueue,
                                             AppInfo appInfo, RemoteConfigRepository remoteConfig,
                                             AnalyticsTracker analytics) {
        // Arguments are passed in the constructor's order: scope, lazy Moshi, database, queue, app
        // info, remote config, analytics.
        return new SurveysRepositoryImpl(scope, moshi, database, databaseOperationQueue, appInfo, remoteConfig, analytics);
    }
}
