/*
 * Builds TrelloApiImpl instances for the Dagger graph from five stored providers. get resolves the
 * networking provider, the coroutine scope and Moshi on each call. It hands Retrofit and the
 * OkHttpClient over as memoizing Lazy handles, so those two are built only when TrelloApiImpl
 * first asks for them. Each call to get constructs a new TrelloApiImpl through newInstance.
 */
package com.quaranix.postit.feature.trello.api;

import app.network2.NetworkProvider;

import com.squareup.moshi.Moshi;

import kotlinx.coroutines.CoroutineScope;

public final class TrelloApiImpl_Factory implements dagger.internal.Factory {
  /**
   * The provider fields are read only in get, and the constructor only stores them, so building
   * the factory never triggers any upstream provider.
   */
  private final dagger.internal.Provider networkingProvider;

  private final dagger.internal.Provider scopeProvider;

  private final dagger.internal.Provider retrofitProvider;

  private final dagger.internal.Provider okHttpClientProvider;

  private final dagger.internal.Provider moshiProvider;

  public TrelloApiImpl_Factory(dagger.internal.Provider networkingProvider,
      dagger.internal.Provider scopeProvider,
      dagger.internal.Provider retrofitProvider,
      dagger.internal.Provider okHttpClientProvider, dagger.internal.Provider moshiProvider) {
    this.networkingProvider = networkingProvider;
    this.scopeProvider = scopeProvider;
    this.retrofitProvider = retrofitProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public TrelloApiImpl get() {
    // Retrofit and OkHttpClient go through dagger.internal.DoubleCheck.lazy rather than get, so they are passed as dagger.Lazy
    // handles instead of being resolved here.
    return newInstance((NetworkProvider) networkingProvider.get(), (CoroutineScope) scopeProvider.get(), dagger.internal.DoubleCheck.lazy(retrofitProvider), dagger.internal.DoubleCheck.lazy(okHttpClientProvider), (Moshi) moshiProvider.get());
  }

  /**
   * Wraps each javax.inject.Provider with dagger.internal.Providers.asDaggerProvider before storing it, so both create overloads end with the same
   * field types.
   */
  public static TrelloApiImpl_Factory create(javax.inject.Provider networkingProvider,
      javax.inject.Provider scopeProvider,
      javax.inject.Provider retrofitProvider,
      javax.inject.Provider okHttpClientProvider, javax.inject.Provider moshiProvider) {
    return new TrelloApiImpl_Factory(dagger.internal.Providers.asDaggerProvider(networkingProvider), dagger.internal.Providers.asDaggerProvider(scopeProvider), dagger.internal.Providers.asDaggerProvider(retrofitProvider), dagger.internal.Providers.asDaggerProvider(okHttpClientProvider), dagger.internal.Providers.asDaggerProvider(moshiProvider));
  }

  /**
   * Takes providers that are already in Dagger form and stores them as given, without wrapping.
   */
  public static TrelloApiImpl_Factory create(dagger.internal.Provider networkingProvider,
      dagger.internal.Provider scopeProvider,
      dagger.internal.Provider retrofitProvider,
      dagger.internal.Provider okHttpClientProvider, dagger.internal.Provider moshiProvider) {
    return new TrelloApiImpl_Factory(networkingProvider, scopeProvider, retrofitProvider, okHttpClientProvider, moshiProvider);
  }

  /**
   * The static path that get uses, so a caller that already holds resolved values and Lazy handles
   * can build a TrelloApiImpl without a factory instance.
   */
  public static TrelloApiImpl newInstance(NetworkProvider networking, CoroutineScope scope,
      dagger.Lazy retrofit, dagger.Lazy okHttpClient, Moshi moshi) {
    return new TrelloApiImpl(networking, scope, retrofit, okHttpClient, moshi);
  }
}
