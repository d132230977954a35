/*
 * Builds the product listing repository from four providers. Each get resolves the remote config,
 * context and coroutine scope anew and wraps the Moshi provider in a caching lazy handle, then
 * passes all four to the constructor. The static create and newInstance methods build either the
 * factory or the repository directly.
 */
package com.quaranix.postit.feature.productlisting;

import android.content.Context;

import app.remoteconfig.RemoteConfigRepository;
import com.squareup.moshi.Moshi;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineScope;

public final class ProductListingRepositoryImpl_Factory implements dagger.internal.Factory<ProductListingRepositoryImpl> {
  /**
   * The providers are held as wildcards, and get casts each result to the type the constructor
   * expects. A provider of the wrong type therefore fails with ClassCastException at that point.
   */
  private final Provider<?> remoteConfigProvider;

  private final Provider<?> contextProvider;

  private final Provider<?> scopeProvider;

  private final Provider<?> moshiProvider;

  public ProductListingRepositoryImpl_Factory(Provider<?> remoteConfigProvider,
      Provider<?> contextProvider, Provider<?> scopeProvider,
      Provider<?> moshiProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public ProductListingRepositoryImpl get() {
    // The serializer is passed as a lazy handle rather than resolved, so the repository builds it
    // on first use, not here.
    return newInstance((RemoteConfigRepository) remoteConfigProvider.get(), (Context) contextProvider.get(),
        (CoroutineScope) scopeProvider.get(), DoubleCheck.lazy((Provider<Moshi>) moshiProvider));
  }

  public static ProductListingRepositoryImpl_Factory create(
      Provider<?> remoteConfigProvider, Provider<?> contextProvider,
      Provider<?> scopeProvider, Provider<?> moshiProvider) {
    return new ProductListingRepositoryImpl_Factory(remoteConfigProvider, contextProvider, scopeProvider, moshiProvider);
  }

  /**
   * Builds the repository from already resolved values, so no providers are involved.
   */
  public static ProductListingRepositoryImpl newInstance(RemoteConfigRepository remoteConfig,
      Context context, CoroutineScope scope, dagger.Lazy<Moshi> moshi) {
    return new ProductListingRepositoryImpl(remoteConfig, context, scope, moshi);
  }
}
