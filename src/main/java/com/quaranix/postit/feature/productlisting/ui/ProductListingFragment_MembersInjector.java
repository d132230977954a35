package com.quaranix.postit.feature.productlisting.ui;

import app.analytics.SharingAnalytics;

import provider.Provider2;

import concurrent.MissingFieldsUtil;

import legacyprovider.RateLimiterProvider;

import membersinjection.MembersInjector;

import locale.LocaleHelper;

import imageloading.ImageLoader;

/**
 * Copies analytics, locale helper and image loader into a ProductListingFragment, asking each
 * provider once per injectMembers call.
 */
public final class ProductListingFragment_MembersInjector implements MembersInjector<ProductListingFragment> {
  private final Provider2<SharingAnalytics> analyticsProvider;

  private final Provider2<LocaleHelper> localeHelperProvider;

  private final Provider2<ImageLoader> imageLoaderProvider;

  public ProductListingFragment_MembersInjector(
      Provider2<SharingAnalytics> analyticsProvider,
      Provider2<LocaleHelper> localeHelperProvider, Provider2<ImageLoader> imageLoaderProvider) {
    this.analyticsProvider = analyticsProvider;
    this.localeHelperProvider = localeHelperProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  public static MembersInjector<ProductListingFragment> create(
      Provider2<SharingAnalytics> analyticsProvider,
      Provider2<LocaleHelper> localeHelperProvider, Provider2<ImageLoader> imageLoaderProvider) {
    return new ProductListingFragment_MembersInjector(analyticsProvider, localeHelperProvider, imageLoaderProvider);
  }

  /**
   * Adapter for older provider types; each is converted with asProvider2 and the injector is
   * otherwise identical.
   */
  public static MembersInjector<ProductListingFragment> create(
      RateLimiterProvider analyticsProvider,
      RateLimiterProvider localeHelperProvider, RateLimiterProvider imageLoaderProvider) {
    return new ProductListingFragment_MembersInjector(MissingFieldsUtil.asProvider2(analyticsProvider),
        MissingFieldsUtil.asProvider2(localeHelperProvider), MissingFieldsUtil.asProvider2(imageLoaderProvider));
  }

  @Override
  public void injectMembers(ProductListingFragment instance) {
    // Analytics is written directly while the other two go through static setters that can also be
    // called on their own.
    instance.analytics = analyticsProvider.get();
    injectLocaleHelper(instance, localeHelperProvider.get());
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  public static void injectLocaleHelper(ProductListingFragment instance, LocaleHelper localeHelper) {
    instance.localeHelper = localeHelper;
  }

  public static void injectImageLoader(ProductListingFragment instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
