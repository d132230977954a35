package com.quaranix.postit.feature.surveys;

import analytics.Analytics;

import core.LocaleHelper;

import concurrent.MissingFieldsUtil;

import injection.MembersInjector;

import provider.Provider2;

import ratelimit.RateLimiterProvider;

/**
 * Fills SurveyActivity's locale helper and analytics fields from the providers it is given.
 */
public final class SurveyActivity_MembersInjector implements MembersInjector {
    private final Provider2 localeHelperProvider;

    private final Provider2 analyticsProvider;

    /**
     * Providers are kept as they are and only read when injectMembers runs.
     */
    public SurveyActivity_MembersInjector(Provider2 localeHelperProvider,
                                   Provider2 analyticsProvider) {
        this.localeHelperProvider = localeHelperProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector create(Provider2 localeHelperProvider,
                             Provider2 analyticsProvider) {
        return new SurveyActivity_MembersInjector(localeHelperProvider, analyticsProvider);
    }

    public static void injectAnalytics(SurveyActivity instance, Analytics analytics) {
        instance.analytics = analytics;
    }

    public static void injectLocaleHelper(SurveyActivity instance, LocaleHelper localeHelper) {
        instance.localeHelper = localeHelper;
    }

    public void injectMembers(Object instance) {
        // The untyped entry point; anything other than a SurveyActivity fails on the cast.
        injectMembers((SurveyActivity) instance);
    }

    /**
     * Same as the other create, but each argument is converted with asProvider first.
     */
    public static MembersInjector create(RateLimiterProvider localeHelperProvider,
                             RateLimiterProvider analyticsProvider) {
        return new SurveyActivity_MembersInjector(MissingFieldsUtil.asProvider(localeHelperProvider),
                MissingFieldsUtil.asProvider(analyticsProvider));
    }

    public void injectMembers(SurveyActivity instance) {
        // The locale helper is set before analytics, and each injection gets its values from a
        // fresh get call.
        injectLocaleHelper(instance, (LocaleHelper) localeHelperProvider.get());
        injectAnalytics(instance, (Analytics) analyticsProvider.get());
    }
}
