/*
 * Wraps a flow of survey lists so that each collection filters them by platform and app version
 * through SurveysByPlatformCollector.
 */
package com.quaranix.postit.feature.surveys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SurveysByPlatformFlow(private val configFlow: Flow<List<Survey>>, private val repository: SurveysRepositoryImpl) : Flow<List<Survey>> {
    override suspend fun collect(collector: FlowCollector<List<Survey>>) {
        configFlow.collect(SurveysByPlatformCollector(collector, repository))
    }
}
