/*
 * Sets SurveyActivity's locale helper and analytics fields. injectMembers does this from the two
 * stored providers. The static setters do it with values supplied directly, as Hilt_SurveyActivity
 * does from the application component.
 */
package com.quaranix.postit.feature.surveys;

import app.analytics.AnalyticsTracker;

import appsupport.AppLocaleManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SurveyActivity_MembersInjector implements MembersInjector<SurveyActivity> {
    /**
     * Kept untyped. The casts in injectMembers throw ClassCastException if a provider yields the
     * wrong type.
     */
    private final Provider<?> localeHelperProvider;

    private final Provider<?> analyticsProvider;

    public SurveyActivity_MembersInjector(Provider<?> localeHelperProvider,
                                   Provider<?> analyticsProvider) {
        this.localeHelperProvider = localeHelperProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<SurveyActivity> create(Provider<?> localeHelperProvider,
                             Provider<?> analyticsProvider) {
        return new SurveyActivity_MembersInjector(localeHelperProvider, analyticsProvider);
    }

    public static void injectAnalytics(SurveyActivity instance, AnalyticsTracker analytics) {
        instance.analytics = analytics;
    }

    public static void injectLocaleHelper(SurveyActivity instance, AppLocaleManager localeHelper) {
        instance.localeHelper = localeHelper;
    }

    @Override
    public void injectMembers(SurveyActivity instance) {
        // The locale helper goes in first, then analytics, and each call fetches fresh from the
        // providers.
        injectLocaleHelper(instance, (AppLocaleManager) localeHelperProvider.get());
        injectAnalytics(instance, (AnalyticsTracker) analyticsProvider.get());
    }
}
