package com.quaranix.postit.feature.productlisting;

import android.content.Context;

import cm.b_2;
import cm.e_2;

import lm.a_2;

import up.y_2;

import app.content.EmojiMarker;

/**
 * Builds a new repository on every get call, reading each dependency from its provider at that
 * moment.
 */
public final class ProductListingRepositoryImpl_Factory implements e_2 {
  private final e_2 remoteConfigProvider;

  private final e_2 contextProvider;

  private final e_2 scopeProvider;

  private final e_2 moshiProvider;

  public ProductListingRepositoryImpl_Factory(e_2 remoteConfigProvider,
      e_2 contextProvider, e_2 scopeProvider,
      e_2 moshiProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public ProductListingRepositoryImpl get() {
    // The serializer is passed wrapped through b_2.a rather than resolved, so the repository gets
    // it through that wrapper, not as a ready value.
    return newInstance((EmojiMarker) remoteConfigProvider.get(), (Context) contextProvider.get(),
        (y_2) scopeProvider.get(), b_2.a(moshiProvider));
  }

  public static ProductListingRepositoryImpl_Factory create(
      e_2 remoteConfigProvider, e_2 contextProvider,
      e_2 scopeProvider, e_2 moshiProvider) {
    return new ProductListingRepositoryImpl_Factory(remoteConfigProvider, contextProvider, scopeProvider, moshiProvider);
  }

  /**
   * Overload for the other provider type; each argument is converted with dc.a_2.e so both create
   * paths end up with the same fields.
   */
  public static ProductListingRepositoryImpl_Factory create(
      a_2 remoteConfigProvider, a_2 contextProvider,
      a_2 scopeProvider, a_2 moshiProvider) {
    return new ProductListingRepositoryImpl_Factory(dc.a_2.e(remoteConfigProvider),
        dc.a_2.e(contextProvider), dc.a_2.e(scopeProvider), dc.a_2.e(moshiProvider));
  }

  public static ProductListingRepositoryImpl newInstance(EmojiMarker remoteConfig,
      Context context, y_2 scope, tl.a_2 moshi) {
    return new ProductListingRepositoryImpl(remoteConfig, context, scope, moshi);
  }
}
