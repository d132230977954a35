/*
 * Routes one Function1 call to one of two ProductListingFragment callbacks chosen by kind: 0
 * passes the fragment and a Retailer to handleRetailer, any other value passes it and an
 * OnBackPressedCallback to onDeselectProductBackPressed.
 */
package com.quaranix.postit.feature.productlisting.ui;

import function.Function1;

import androidx.activity.OnBackPressedCallback;

import app.product.Retailer;

public final class ProductListingFragmentLambdaAdapter implements Function1 {
  public final int kind;

  public final ProductListingFragment fragment;

  public ProductListingFragmentLambdaAdapter(ProductListingFragment component, int delegate) {
    this.kind = delegate;
    this.fragment = component;
  }

  @Override
  public final /* synthetic */ Object invoke(Object p1) {
    switch (this.kind) {
      case 0: return ProductListingFragment$onViewCreated$4$1.handleRetailer(this.fragment, (Retailer) p1);
      default: return ProductListingFragment.onDeselectProductBackPressed(this.fragment, (OnBackPressedCallback) p1);
    }
  }
}
