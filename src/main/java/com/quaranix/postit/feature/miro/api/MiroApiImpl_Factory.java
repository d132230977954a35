package com.quaranix.postit.feature.miro.api;

import concurrent.MissingFieldsUtil;

import app.network2.NetworkProvider;

import providers.ApiServiceHolderFactory;
import providers.Provider2;

import ratelimit.RateLimiterProvider;

import scope.CoroutineScope;

import services.ApiServiceHolder;

/**
 * Builds a new MiroApiImpl on every get from six providers.
 */
public final class MiroApiImpl_Factory implements Provider2 {
  private final Provider2 networkingProvider;

  private final Provider2 configProvider;

  private final Provider2 applicationScopeProvider;

  private final Provider2 moshiProvider;

  private final Provider2 retrofitProvider;

  private final Provider2 rateLimiterProvider;

  public MiroApiImpl_Factory(
      Provider2 networkingProvider, Provider2 configProvider,
      Provider2 applicationScopeProvider,
      Provider2 moshiProvider,
      Provider2 retrofitProvider,
      Provider2 rateLimiterProvider) {
    this.networkingProvider = networkingProvider;
    this.configProvider = configProvider;
    this.applicationScopeProvider = applicationScopeProvider;
    this.moshiProvider = moshiProvider;
    this.retrofitProvider = retrofitProvider;
    this.rateLimiterProvider = rateLimiterProvider;
  }

  @Override
  public MiroApiImpl get() {
    // Network, config and scope are fetched now; moshi and retrofit are wrapped lazily in holders,
    // and the rate limiter provider itself is passed, not a value from it.
    return newInstance((NetworkProvider) networkingProvider.get(), (MiroApiConfig) configProvider.get(), (CoroutineScope) applicationScopeProvider.get(), ApiServiceHolderFactory.create(moshiProvider), ApiServiceHolderFactory.create(retrofitProvider), rateLimiterProvider);
  }

  public static MiroApiImpl_Factory create(
      Provider2 networkingProvider, Provider2 configProvider,
      Provider2 applicationScopeProvider,
      Provider2 moshiProvider,
      Provider2 retrofitProvider,
      Provider2 rateLimiterProvider) {
    return new MiroApiImpl_Factory(networkingProvider, configProvider, applicationScopeProvider, moshiProvider, retrofitProvider, rateLimiterProvider);
  }

  /**
   * Overload that adapts each RateLimiterProvider to a Provider2 and keeps the same argument
   * order.
   */
  public static MiroApiImpl_Factory create(RateLimiterProvider networkingProvider,
      RateLimiterProvider configProvider, RateLimiterProvider applicationScopeProvider,
      RateLimiterProvider moshiProvider, RateLimiterProvider retrofitProvider,
      RateLimiterProvider rateLimiterProvider) {
    return new MiroApiImpl_Factory(MissingFieldsUtil.asProvider(networkingProvider), MissingFieldsUtil.asProvider(configProvider), MissingFieldsUtil.asProvider(applicationScopeProvider), MissingFieldsUtil.asProvider(moshiProvider), MissingFieldsUtil.asProvider(retrofitProvider), MissingFieldsUtil.asProvider(rateLimiterProvider));
  }

  /**
   * Builds the instance directly from values that are already resolved.
   */
  public static MiroApiImpl newInstance(NetworkProvider networking, MiroApiConfig config,
      CoroutineScope applicationScope, ApiServiceHolder moshi, ApiServiceHolder retrofit,
      RateLimiterProvider rateLimiter) {
    return new MiroApiImpl(networking, config, applicationScope, moshi, retrofit, rateLimiter);
  }
}
