/*
 * Builds ProductListingViewModel from a repository and an analytics tracker. get asks both
 * providers for a value on each call, so every call yields a new view model; newInstance skips the
 * providers and takes the values directly, which is how Hilt_ProductListingFragment's view model
 * factory uses it.
 */
package com.quaranix.postit.feature.productlisting.ui;

import app.product.ProductRepository;

import app.analytics.AnalyticsTracker;

import javax.inject.Provider;

public final class ProductListingViewModel_Factory implements dagger.internal.Factory<ProductListingViewModel> {
  private final Provider<ProductRepository> repositoryProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  public ProductListingViewModel_Factory(Provider<ProductRepository> repositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ProductListingViewModel get() {
    return newInstance(repositoryProvider.get(), analyticsProvider.get());
  }

  public static ProductListingViewModel_Factory create(
      Provider<ProductRepository> repositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    // Only stores the providers; nothing is fetched until get.
    return new ProductListingViewModel_Factory(repositoryProvider, analyticsProvider);
  }

  public static ProductListingViewModel newInstance(ProductRepository repository,
      AnalyticsTracker analytics) {
    return new ProductListingViewModel(repository, analytics);
  }
}
