/*
 * Hands out one shared factory held in a nested holder class that the JVM initializes on first
 * use; its get builds a new ProductListingContractImpl on every call.
 */
package com.quaranix.postit.feature.productlisting.ui;



public final class ProductListingContractImpl_Factory implements dagger.internal.Factory<ProductListingContractImpl> {
  @Override
  public ProductListingContractImpl get() {
    return newInstance();
  }

  public static ProductListingContractImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ProductListingContractImpl newInstance() {
    return new ProductListingContractImpl();
  }

  public static final class InstanceHolder {
    static final ProductListingContractImpl_Factory INSTANCE = new ProductListingContractImpl_Factory();

    private InstanceHolder() {
    }
  }
}
