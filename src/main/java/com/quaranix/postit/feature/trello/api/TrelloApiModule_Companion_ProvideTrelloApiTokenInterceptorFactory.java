/*
 * Produces an AppInterceptor from a TrelloApiConfig by calling TrelloApiModule's companion. get
 * reads the config provider and calls the module again on every request. A null from the module
 * fails Dagger's provides check instead of reaching the graph.
 */
package com.quaranix.postit.feature.trello.api;

import com.squareup.moshi.Moshi;
import kotlinx.coroutines.CoroutineScope;
import app.network2.AppInterceptor;

public final class TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory implements dagger.internal.Factory {
  private final dagger.internal.Provider configProvider;

  public TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory(
      dagger.internal.Provider configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public AppInterceptor get() {
    // The config is resolved when get runs, not when the factory is built, so each interceptor
    // request looks up the config binding again.
    return provideTrelloApiTokenInterceptor((TrelloApiConfig) configProvider.get());
  }

  public static TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory create(
      javax.inject.Provider configProvider) {
    // Wraps a plain javax.inject.Provider provider into the dagger.internal.Provider form this class stores.
    return new TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory(dagger.internal.Providers.asDaggerProvider(configProvider));
  }

  public static TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory create(
      dagger.internal.Provider configProvider) {
    // Keeps the Dagger provider as given, with no wrapping.
    return new TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory(configProvider);
  }

  public static AppInterceptor provideTrelloApiTokenInterceptor(
      TrelloApiConfig config) {
    AppInterceptor interceptor = TrelloApiModule.Companion.provideTrelloApiTokenInterceptor(config);
    // The interceptor passes through c5_2.checkNotNullFromProvides before it is returned.
    dagger.internal.Preconditions.checkNotNullFromProvides(interceptor);
    return interceptor;
  }
}
