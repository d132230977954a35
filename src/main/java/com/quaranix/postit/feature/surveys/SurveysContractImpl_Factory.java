/*
 * Dagger factory that builds a new SurveysContractImpl around the repository fetched from its
 * provider on each get.
 */
package com.quaranix.postit.feature.surveys;

import javax.inject.Provider;

public final class SurveysContractImpl_Factory implements dagger.internal.Factory<SurveysContractImpl> {
    private final Provider<?> surveysRepositoryProvider;

    public SurveysContractImpl_Factory(Provider<?> surveysRepositoryProvider) {
        this.surveysRepositoryProvider = surveysRepositoryProvider;
    }

    @Override
    public SurveysContractImpl get() {
        // The provider must yield a SurveysRepositoryImpl; anything else throws ClassCastException
        // here.
        return newInstance((SurveysRepositoryImpl) surveysRepositoryProvider.get());
    }

    public static SurveysContractImpl_Factory create(
            Provider<?> surveysRepositoryProvider) {
        return new SurveysContractImpl_Factory(surveysRepositoryProvider);
    }

    public static SurveysContractImpl newInstance(SurveysRepositoryImpl surveysRepository) {
        return new SurveysContractImpl(surveysRepository);
    }
}
