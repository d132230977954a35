/*
 * Wraps a flow of raw config strings so that each collection parses them into survey lists through
 * RemoteSurveysCollector.
 */
package com.quaranix.postit.feature.surveys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RemoteSurveysFlow(
    private val configFlow: Flow<String?>,
    private val repository: SurveysRepositoryImpl,
) : Flow<List<Survey>> {

    override suspend fun collect(collector: FlowCollector<List<Survey>>) {
        configFlow.collect(RemoteSurveysCollector(collector, repository))
    }
}
