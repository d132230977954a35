/*
 * Holds ProductListingViewModel's class name as a string key and a static field of that type.
 */
package com.quaranix.postit.feature.productlisting.ui;

public final class ProductListingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel";

  static ProductListingViewModel keepFieldType;
}
