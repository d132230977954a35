/*
 * Fills ProductListingFragment's analytics, localeHelper and imageLoader fields from three
 * providers. injectMembers calls get on each provider at every injection and writes the results in
 * that order; the static helpers write one field each and are also called directly by
 * Hilt_ProductListingFragment.inject.
 */
package com.quaranix.postit.feature.productlisting.ui;

import app.analytics.SharingAnalytics;

import appsupport.AppLocaleManager;

import coil.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProductListingFragment_MembersInjector implements MembersInjector<ProductListingFragment> {
  private final Provider<SharingAnalytics> analyticsProvider;

  private final Provider<AppLocaleManager> localeHelperProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  public ProductListingFragment_MembersInjector(
      Provider<SharingAnalytics> analyticsProvider,
      Provider<AppLocaleManager> localeHelperProvider, Provider<ImageLoader> imageLoaderProvider) {
    this.analyticsProvider = analyticsProvider;
    this.localeHelperProvider = localeHelperProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  public static MembersInjector<ProductListingFragment> create(
      Provider<SharingAnalytics> analyticsProvider,
      Provider<AppLocaleManager> localeHelperProvider, Provider<ImageLoader> imageLoaderProvider) {
    // Same as the constructor; each call returns a new injector.
    return new ProductListingFragment_MembersInjector(analyticsProvider, localeHelperProvider, imageLoaderProvider);
  }

  @Override
  public void injectMembers(ProductListingFragment instance) {
    // Assigned directly rather than through a helper, unlike the other two fields.
    instance.analytics = analyticsProvider.get();
    injectLocaleHelper(instance, localeHelperProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  /**
   * Writes the given value as is; a null argument leaves the field null.
   */
  public static void injectLocaleHelper(ProductListingFragment instance, AppLocaleManager localeHelper) {
    instance.localeHelper = localeHelper;
  }

  public static void injectImageLoader(ProductListingFragment instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
