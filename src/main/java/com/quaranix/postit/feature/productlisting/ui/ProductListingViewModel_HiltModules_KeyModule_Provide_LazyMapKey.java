/*
 * Keeps ProductListingViewModel's class name as a string key, with a static field declared with
 * that class.
 */
package com.quaranix.postit.feature.productlisting.ui;

public final class ProductListingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel";

  static ProductListingViewModel keepFieldType;
}
