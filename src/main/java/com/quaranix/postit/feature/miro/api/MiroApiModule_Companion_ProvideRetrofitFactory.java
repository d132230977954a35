/*
 * Produces the Retrofit instance used for the Miro API. On each get it fetches an OkHttp client
 * and a Moshi from their providers and passes both to MiroApiModule's companion. The factory
 * caches nothing itself, so whether results are reused depends on the providers and the module.
 */
package com.quaranix.postit.feature.miro.api;

import com.squareup.moshi.Moshi;
import kotlinx.coroutines.CoroutineScope;
import app.network2.AppInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class MiroApiModule_Companion_ProvideRetrofitFactory implements dagger.internal.Factory {
  /**
   * Raw providers; get casts their values, so a wrong-typed provider fails at get with
   * ClassCastException.
   */
  private final dagger.internal.Provider okhttpProvider;

  private final dagger.internal.Provider moshiProvider;

  public MiroApiModule_Companion_ProvideRetrofitFactory(
      dagger.internal.Provider okhttpProvider, dagger.internal.Provider moshiProvider) {
    this.okhttpProvider = okhttpProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are called on every get, with the client first and the Moshi second.
    return provideRetrofit((OkHttpClient) okhttpProvider.get(), (Moshi) moshiProvider.get());
  }

  public static MiroApiModule_Companion_ProvideRetrofitFactory create(
      dagger.internal.Provider okhttpProvider, dagger.internal.Provider moshiProvider) {
    return new MiroApiModule_Companion_ProvideRetrofitFactory(okhttpProvider, moshiProvider);
  }

  public static MiroApiModule_Companion_ProvideRetrofitFactory create(
      javax.inject.Provider okhttpProvider, javax.inject.Provider moshiProvider) {
    // Adapts each javax.inject provider to a Dagger provider, keeping the order of OkHttp first
    // and Moshi second.
    return new MiroApiModule_Companion_ProvideRetrofitFactory(dagger.internal.Providers.asDaggerProvider(okhttpProvider), dagger.internal.Providers.asDaggerProvider(moshiProvider));
  }

  /**
   * Usable without any factory when both dependencies are already in hand. A null from the module
   * ends in an exception, not a null return.
   */
  public static Retrofit provideRetrofit(OkHttpClient okhttp, Moshi moshi) {
    Retrofit instance = MiroApiModule.Companion.provideRetrofit(okhttp, moshi);
    // The module result goes through c5_2.checkNotNullFromProvides before it is returned.
    dagger.internal.Preconditions.checkNotNullFromProvides(instance);
    return instance;
  }
}
