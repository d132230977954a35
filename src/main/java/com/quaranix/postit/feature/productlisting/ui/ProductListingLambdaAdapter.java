/*
 * Routes one Function1 call by kind: 0 passes a ListingRow to handleRow, any other value passes a
 * View to handleView; no fragment is held.
 */
package com.quaranix.postit.feature.productlisting.ui;

import function.Function1;

import android.view.View;

import app.product.ListingRow;

public final class ProductListingLambdaAdapter implements Function1 {
  public final int kind;

  public ProductListingLambdaAdapter(int delegate) {
    this.kind = delegate;
  }

  @Override
  public final /* synthetic */ Object invoke(Object p1) {
    switch (this.kind) {
      case 0: return ProductListingFragment$onViewCreated$4$1.handleRow((ListingRow) p1);
      default: return ProductListingFragment$onViewCreated$1.handleView((View) p1);
    }
  }
}
