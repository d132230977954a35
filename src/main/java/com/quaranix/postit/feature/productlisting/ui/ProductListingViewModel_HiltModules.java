/*
 * Groups two modules that cannot be instantiated: BindsModule declares ProductListingViewModel as
 * a ViewModel binding, and KeyModule.provide always returns true.
 */
package com.quaranix.postit.feature.productlisting.ui;

import androidx.lifecycle.ViewModel;

public final class ProductListingViewModel_HiltModules {
  private ProductListingViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(ProductListingViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
