package com.quaranix.postit.feature.miro.api;

import concurrent.MissingFieldsUtil;

import com.google.android.gms.internal.measurement.c5_2;

import json.Moshi;

import okhttp3.OkHttpClient;

import providers.Provider2;

import ratelimit.RateLimiterProvider;

import retrofit2.Retrofit;

/**
 * Builds Retrofit from the OkHttp client and the Moshi provider, resolving both on each get.
 */
public final class MiroApiModule_Companion_ProvideRetrofitFactory implements Provider2 {
  private final Provider2 okhttpProvider;

  private final Provider2 moshiProvider;

  public MiroApiModule_Companion_ProvideRetrofitFactory(
      Provider2 okhttpProvider, Provider2 moshiProvider) {
    this.okhttpProvider = okhttpProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are read on every call, so repeated gets may build separate Retrofit
    // instances.
    return provideRetrofit((OkHttpClient) okhttpProvider.get(), (Moshi) moshiProvider.get());
  }

  public static MiroApiModule_Companion_ProvideRetrofitFactory create(
      Provider2 okhttpProvider, Provider2 moshiProvider) {
    return new MiroApiModule_Companion_ProvideRetrofitFactory(okhttpProvider, moshiProvider);
  }

  public static MiroApiModule_Companion_ProvideRetrofitFactory create(
      RateLimiterProvider okhttpProvider, RateLimiterProvider moshiProvider) {
    // Adapts each argument with asProvider; okhttp first, then moshi, the same order as the main
    // constructor.
    return new MiroApiModule_Companion_ProvideRetrofitFactory(MissingFieldsUtil.asProvider(okhttpProvider), MissingFieldsUtil.asProvider(moshiProvider));
  }

  public static Retrofit provideRetrofit(OkHttpClient okhttp, Moshi moshi) {
    Retrofit instance = MiroApiModule.Companion.provideRetrofit(okhttp, moshi);
    // The module result goes through c5_2.f before it is returned.
    c5_2.f(instance);
    return instance;
  }
}
