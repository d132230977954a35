/*
 * Declares the method that injects a ProductListingFragment's dependencies.
 */
package com.quaranix.postit.feature.productlisting.ui;

public interface ProductListingFragment_GeneratedInjector {
  void injectProductListingFragment(ProductListingFragment productListingFragment);
}
