/*
 * Builds MiroApiImpl for Dagger from six providers. get resolves the network provider, config and
 * coroutine scope each time it runs. It wraps the Moshi and Retrofit providers in memoizing lazies
 * and passes the rate-limiter provider on unresolved. The create overloads only store providers,
 * and nothing is fetched until get runs.
 */
package com.quaranix.postit.feature.miro.api;

import com.squareup.moshi.Moshi;
import kotlinx.coroutines.CoroutineScope;
import app.network2.AppInterceptor;

import app.network2.NetworkProvider;

public final class MiroApiImpl_Factory implements dagger.internal.Factory {
  /**
   * The providers are raw; get casts their values, so a wrong-typed provider fails with
   * ClassCastException at get, not at construction.
   */
  private final dagger.internal.Provider networkingProvider;

  private final dagger.internal.Provider configProvider;

  private final dagger.internal.Provider applicationScopeProvider;

  private final dagger.internal.Provider moshiProvider;

  private final dagger.internal.Provider retrofitProvider;

  private final dagger.internal.Provider rateLimiterProvider;

  public MiroApiImpl_Factory(
      dagger.internal.Provider networkingProvider, dagger.internal.Provider configProvider,
      dagger.internal.Provider applicationScopeProvider,
      dagger.internal.Provider moshiProvider,
      dagger.internal.Provider retrofitProvider,
      dagger.internal.Provider rateLimiterProvider) {
    this.networkingProvider = networkingProvider;
    this.configProvider = configProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.moshiProvider = moshiProvider;
    this.retrofitProvider = retrofitProvider;
    this.rateLimiterProvider = rateLimiterProvider;
  }

  @Override
  public MiroApiImpl get() {
    // DoubleCheck.lazy builds Moshi and Retrofit at most once per Lazy, on first use, and each get
    // makes new lazies. The rate-limiter provider is handed over as is, leaving when to call it to
    // MiroApiImpl.
    return newInstance((NetworkProvider) networkingProvider.get(), (MiroApiConfig) configProvider.get(), (CoroutineScope) applicationScopeProvider.get(), dagger.internal.DoubleCheck.lazy(moshiProvider), dagger.internal.DoubleCheck.lazy(retrofitProvider), rateLimiterProvider);
  }

  public static MiroApiImpl_Factory create(
      dagger.internal.Provider networkingProvider, dagger.internal.Provider configProvider,
      dagger.internal.Provider applicationScopeProvider,
      dagger.internal.Provider moshiProvider,
      dagger.internal.Provider retrofitProvider,
      dagger.internal.Provider rateLimiterProvider) {
    return new MiroApiImpl_Factory(networkingProvider, configProvider, applicationScopeProvider, moshiProvider, retrofitProvider, rateLimiterProvider);
  }

  /**
   * Overload that adapts each javax.inject.Provider to a dagger.internal.Provider and keeps the same argument
   * order.
   */
  public static MiroApiImpl_Factory create(javax.inject.Provider networkingProvider,
      javax.inject.Provider configProvider, javax.inject.Provider applicationScopeProvider,
      javax.inject.Provider moshiProvider, javax.inject.Provider retrofitProvider,
      javax.inject.Provider rateLimiterProvider) {
    return new MiroApiImpl_Factory(dagger.internal.Providers.asDaggerProvider(networkingProvider), dagger.internal.Providers.asDaggerProvider(configProvider), dagger.internal.Providers.asDaggerProvider(applicationScopeProvider), dagger.internal.Providers.asDaggerProvider(moshiProvider), dagger.internal.Providers.asDaggerProvider(retrofitProvider), dagger.internal.Providers.asDaggerProvider(rateLimiterProvider));
  }

  /**
   * Builds the implementation straight from supplied values, with no provider lookups.
   */
  public static MiroApiImpl newInstance(NetworkProvider networking, MiroApiConfig config,
      CoroutineScope applicationScope, dagger.Lazy moshi, dagger.Lazy retrofit,
      javax.inject.Provider rateLimiter) {
    return new MiroApiImpl(networking, config, applicationScope, moshi, retrofit, rateLimiter);
  }
}
