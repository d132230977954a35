package com.quaranix.postit.feature.trello.api;

import com.google.android.gms.internal.measurement.c5_2;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import rl.d0_2;

/**
 * Each get asks both providers afresh and builds a new Retrofit unless the providers cache.
 */
public final class TrelloApiModule_Companion_ProvideRetrofitFactory implements cm.e_2 {
  private final cm.e_2 okhttpProvider;

  private final cm.e_2 moshiProvider;

  public TrelloApiModule_Companion_ProvideRetrofitFactory(cm.e_2 okhttpProvider,
      cm.e_2 moshiProvider) {
    this.okhttpProvider = okhttpProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient and Moshi values are taken at call time, not at construction.
    return provideRetrofit((OkHttpClient) okhttpProvider.get(), (d0_2) moshiProvider.get());
  }

  /**
   * Wraps plain lm.a_2 providers so both overloads store cm.e_2 fields.
   */
  public static TrelloApiModule_Companion_ProvideRetrofitFactory create(
      lm.a_2 okhttpProvider, lm.a_2 moshiProvider) {
    return new TrelloApiModule_Companion_ProvideRetrofitFactory(dc.a_2.e(okhttpProvider), dc.a_2.e(moshiProvider));
  }

  public static TrelloApiModule_Companion_ProvideRetrofitFactory create(
      cm.e_2 okhttpProvider, cm.e_2 moshiProvider) {
    return new TrelloApiModule_Companion_ProvideRetrofitFactory(okhttpProvider, moshiProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okhttp, d0_2 moshi) {
    Retrofit retrofit = TrelloApiModule.Companion.provideRetrofit(okhttp, moshi);
    // The built Retrofit passes through c5_2.f before it is handed back.
    c5_2.f(retrofit);
    return retrofit;
  }
}
