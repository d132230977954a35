/*
 * Supplies a Moshi instance through one shared factory object: each get delegates to the companion
 * provider, and any null result is rejected.
 */
package com.quaranix.postit.feature.productlisting;

import com.squareup.moshi.Moshi;

public final class ProductListingModule_Companion_ProvideMoshiFactory implements dagger.internal.Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static ProductListingModule_Companion_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    Moshi moshi = ProductListingModule.Companion.provideMoshi();
    // Throws if the companion returns null, so callers never receive a null Moshi.
    dagger.internal.Preconditions.checkNotNullFromProvides(moshi);
    return moshi;
  }

  public static final class InstanceHolder {
    static final ProductListingModule_Companion_ProvideMoshiFactory INSTANCE = new ProductListingModule_Companion_ProvideMoshiFactory();

    private InstanceHolder() {
    }
  }
}
