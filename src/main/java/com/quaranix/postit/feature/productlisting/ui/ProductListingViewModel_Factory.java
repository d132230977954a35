package com.quaranix.postit.feature.productlisting.ui;

import app.product.ProductRepository;

import app.analytics.SharingAnalytics;

import provider.Provider2;

import concurrent.MissingFieldsUtil;

import legacyprovider.RateLimiterProvider;

/**
 * Resolves the repository and analytics providers on every get(), so scoping depends on the
 * providers passed in.
 */
public final class ProductListingViewModel_Factory implements Provider2<ProductListingViewModel> {
  private final Provider2<ProductRepository> repositoryProvider;

  private final Provider2<SharingAnalytics> analyticsProvider;

  public ProductListingViewModel_Factory(Provider2<ProductRepository> repositoryProvider,
      Provider2<SharingAnalytics> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ProductListingViewModel get() {
    return newInstance(repositoryProvider.get(), analyticsProvider.get());
  }

  public static ProductListingViewModel_Factory create(
      Provider2<ProductRepository> repositoryProvider,
      Provider2<SharingAnalytics> analyticsProvider) {
    return new ProductListingViewModel_Factory(repositoryProvider, analyticsProvider);
  }

  /**
   * Same as the other create(), after converting older provider types with asProvider2.
   */
  public static ProductListingViewModel_Factory create(RateLimiterProvider repositoryProvider,
      RateLimiterProvider analyticsProvider) {
    return new ProductListingViewModel_Factory(MissingFieldsUtil.asProvider2(repositoryProvider),
        MissingFieldsUtil.asProvider2(analyticsProvider));
  }

  /**
   * Bypasses providers; useful when the dependencies are already in hand.
   */
  public static ProductListingViewModel newInstance(ProductRepository repository,
      SharingAnalytics analytics) {
    return new ProductListingViewModel(repository, analytics);
  }
}
