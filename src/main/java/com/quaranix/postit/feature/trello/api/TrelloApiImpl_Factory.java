package com.quaranix.postit.feature.trello.api;

import app.network2.NetworkProvider;

import rl.d0_2;

import up.y_2;

/**
 * Builds TrelloApiImpl from five providers; a new instance is made on every get, so any sharing
 * comes from the providers passed in.
 */
public final class TrelloApiImpl_Factory implements cm.e_2 {
  private final cm.e_2 networkingProvider;

  private final cm.e_2 scopeProvider;

  private final cm.e_2 retrofitProvider;

  private final cm.e_2 okHttpClientProvider;

  private final cm.e_2 moshiProvider;

  public TrelloApiImpl_Factory(cm.e_2 networkingProvider,
      cm.e_2 scopeProvider,
      cm.e_2 retrofitProvider,
      cm.e_2 okHttpClientProvider, cm.e_2 moshiProvider) {
    this.networkingProvider = networkingProvider;
    this.scopeProvider = scopeProvider;
    this.retrofitProvider = retrofitProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public TrelloApiImpl get() {
    // Retrofit and OkHttpClient go through cm.b_2.a rather than get, so they are passed as tl.a_2
    // handles instead of being resolved here.
    return newInstance((NetworkProvider) networkingProvider.get(), (y_2) scopeProvider.get(), cm.b_2.a(retrofitProvider), cm.b_2.a(okHttpClientProvider), (d0_2) moshiProvider.get());
  }

  /**
   * Wraps each lm.a_2 with dc.a_2.e before storing it, so both create overloads end with the same
   * field types.
   */
  public static TrelloApiImpl_Factory create(lm.a_2 networkingProvider,
      lm.a_2 scopeProvider,
      lm.a_2 retrofitProvider,
      lm.a_2 okHttpClientProvider, lm.a_2 moshiProvider) {
    return new TrelloApiImpl_Factory(dc.a_2.e(networkingProvider), dc.a_2.e(scopeProvider), dc.a_2.e(retrofitProvider), dc.a_2.e(okHttpClientProvider), dc.a_2.e(moshiProvider));
  }

  public static TrelloApiImpl_Factory create(cm.e_2 networkingProvider,
      cm.e_2 scopeProvider,
      cm.e_2 retrofitProvider,
      cm.e_2 okHttpClientProvider, cm.e_2 moshiProvider) {
    return new TrelloApiImpl_Factory(networkingProvider, scopeProvider, retrofitProvider, okHttpClientProvider, moshiProvider);
  }

  /**
   * Direct construction path that skips the providers; arguments are forwarded in the same order.
   */
  public static TrelloApiImpl newInstance(NetworkProvider networking, y_2 scope,
      tl.a_2 retrofit, tl.a_2 okHttpClient, d0_2 moshi) {
    return new TrelloApiImpl(networking, scope, retrofit, okHttpClient, moshi);
  }
}
