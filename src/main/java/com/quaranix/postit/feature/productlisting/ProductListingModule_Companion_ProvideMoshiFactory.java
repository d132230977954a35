package com.quaranix.postit.feature.productlisting;

import cm.e_2;

import com.google.android.gms.internal.measurement.c5_2;

import rl.d0_2;

/**
 * Stateless factory that hands out the shared serializer built by the module's companion.
 */
public final class ProductListingModule_Companion_ProvideMoshiFactory implements e_2 {
  @Override
  public d0_2 get() {
    return provideMoshi();
  }

  /**
   * Always returns the same holder instance; the factory keeps no state, so sharing is harmless.
   */
  public static ProductListingModule_Companion_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static d0_2 provideMoshi() {
    d0_2 moshi = ProductListingModule.Companion.provideMoshi();
    // Checks the provided value before returning; a provider that yields null fails here, not at
    // the first use.
    c5_2.f(moshi);
    return moshi;
  }

  public static final class InstanceHolder {
    static final ProductListingModule_Companion_ProvideMoshiFactory INSTANCE = new ProductListingModule_Companion_ProvideMoshiFactory();

    private InstanceHolder() {
    }
  }
}
