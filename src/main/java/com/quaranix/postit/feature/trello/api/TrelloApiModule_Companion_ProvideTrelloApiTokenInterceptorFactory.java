package com.quaranix.postit.feature.trello.api;

import com.google.android.gms.internal.measurement.c5_2;

import networking.RequestInterceptor;

/**
 * Supplies the request interceptor built from TrelloApiConfig; the config is read on each get.
 */
public final class TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory implements cm.e_2 {
  private final cm.e_2 configProvider;

  public TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory(
      cm.e_2 configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public RequestInterceptor get() {
    // The provider result is cast to TrelloApiConfig, so a binding of any other type fails here.
    return provideTrelloApiTokenInterceptor((TrelloApiConfig) configProvider.get());
  }

  public static TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory create(
      lm.a_2 configProvider) {
    // Wraps a plain lm.a_2 provider into the cm.e_2 form this class stores.
    return new TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory(dc.a_2.e(configProvider));
  }

  public static TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory create(
      cm.e_2 configProvider) {
    return new TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory(configProvider);
  }

  public static RequestInterceptor provideTrelloApiTokenInterceptor(
      TrelloApiConfig config) {
    RequestInterceptor interceptor = TrelloApiModule.Companion.provideTrelloApiTokenInterceptor(config);
    // The interceptor passes through c5_2.f before it is returned.
    c5_2.f(interceptor);
    return interceptor;
  }
}
