package com.quaranix.postit.feature.surveys;

import concurrent.MissingFieldsUtil;

import provider.Provider2;

import ratelimit.RateLimiterProvider;

/**
 * Builds a SurveysContractImpl from the repository provider each time get is called.
 */
public final class SurveysContractImpl_Factory implements Provider2 {
    private final Provider2 surveysRepositoryProvider;

    public SurveysContractImpl_Factory(Provider2 surveysRepositoryProvider) {
        this.surveysRepositoryProvider = surveysRepositoryProvider;
    }

    @Override
    public SurveysContractImpl get() {
        // Nothing is cached here, so each call gets whatever repository the provider returns then.
        return newInstance((SurveysRepositoryImpl) surveysRepositoryProvider.get());
    }

    public static SurveysContractImpl_Factory create(
            RateLimiterProvider surveysRepositoryProvider) {
        // Overload taking the other provider type, converted through asProvider.
        return new SurveysContractImpl_Factory(MissingFieldsUtil.asProvider(surveysRepositoryProvider));
    }

    public static SurveysContractImpl_Factory create(
            Provider2 surveysRepositoryProvider) {
        return new SurveysContractImpl_Factory(surveysRepositoryProvider);
    }

    public static SurveysContractImpl newInstance(SurveysRepositoryImpl surveysRepository) {
        return new SurveysContractImpl(surveysRepository);
    }
}
