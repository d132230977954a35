/*
 * Builds the Retrofit used by the Trello API from an OkHttpClient and a Moshi instance, and pulls
 * both from their providers on every get call. The construction itself happens in
 * TrelloApiModule's companion. This class only resolves the inputs, passes them in that order, and
 * rejects a null result with Dagger's provides check.
 */
package com.quaranix.postit.feature.trello.api;

import com.squareup.moshi.Moshi;
import kotlinx.coroutines.CoroutineScope;
import app.network2.AppInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class TrelloApiModule_Companion_ProvideRetrofitFactory implements dagger.internal.Factory {
  private final dagger.internal.Provider okhttpProvider;

  private final dagger.internal.Provider moshiProvider;

  public TrelloApiModule_Companion_ProvideRetrofitFactory(dagger.internal.Provider okhttpProvider,
      dagger.internal.Provider moshiProvider) {
    this.okhttpProvider = okhttpProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The casts assume the providers yield an OkHttpClient and a Moshi. A wrong binding fails here
    // with a ClassCastException, before Retrofit is built.
    return provideRetrofit((OkHttpClient) okhttpProvider.get(), (Moshi) moshiProvider.get());
  }

  /**
   * Wraps plain javax.inject.Provider providers so both overloads store dagger.internal.Provider fields.
   */
  public static TrelloApiModule_Companion_ProvideRetrofitFactory create(
      javax.inject.Provider okhttpProvider, javax.inject.Provider moshiProvider) {
    return new TrelloApiModule_Companion_ProvideRetrofitFactory(dagger.internal.Providers.asDaggerProvider(okhttpProvider), dagger.internal.Providers.asDaggerProvider(moshiProvider));
  }

  /**
   * Direct overload for callers that already hold Dagger providers; they are stored unwrapped.
   */
  public static TrelloApiModule_Companion_ProvideRetrofitFactory create(
      dagger.internal.Provider okhttpProvider, dagger.internal.Provider moshiProvider) {
    return new TrelloApiModule_Companion_ProvideRetrofitFactory(okhttpProvider, moshiProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okhttp, Moshi moshi) {
    Retrofit retrofit = TrelloApiModule.Companion.provideRetrofit(okhttp, moshi);
    // The built Retrofit passes through c5_2.checkNotNullFromProvides before it is handed back.
    dagger.internal.Preconditions.checkNotNullFromProvides(retrofit);
    return retrofit;
  }
}
