/*
 * Serves one shared instance through the holder class; get boxes KeyModule.provide's result, which
 * is always true, into a Boolean.
 */
package com.quaranix.postit.feature.productlisting.ui;



public final class ProductListingViewModel_HiltModules_KeyModule_ProvideFactory implements dagger.internal.Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProductListingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProductListingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE when create first touches this class, so creation needs no locking.
   */
  public static final class InstanceHolder {
    static final ProductListingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProductListingViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
