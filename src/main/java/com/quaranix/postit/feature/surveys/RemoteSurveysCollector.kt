/*
 * Turns each raw survey-config JSON string into a list of surveys and passes it downstream. A null
 * string or a parse failure yields an empty list, and a failure is also logged and reported as an
 * analytics event, so downstream receives a list instead of an exception.
 */
package com.quaranix.postit.feature.surveys

import app.analytics.AnalyticsEvent
import core.log as logThrowable
import kotlinx.coroutines.flow.FlowCollector

class RemoteSurveysCollector(
    private val collector: FlowCollector<List<Survey>>,
    private val repository: SurveysRepositoryImpl,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        // The adapter is rebuilt on each emit from the repository's lazily provided Moshi.
        val adapter = repository.moshi.get()
            .adapter(SurveysRepositoryImpl.SurveysJson::class.java)
        val surveys = try {
            value?.let {
                adapter.fromJson(
                    value
                )
            }?.surveys ?: emptyList()
        } catch (e: Exception) {
            e.logThrowable()
            repository.analytics.trackEvent(AnalyticsEvent(
                "Survey-Error",
                mapOf("message" to "Could not parse remote config")
            ))
            emptyList()
        }
        collector.emit(surveys)
    }
}
