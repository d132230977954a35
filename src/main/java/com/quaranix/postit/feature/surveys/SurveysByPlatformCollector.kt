/*
 * Narrows each incoming survey list to the surveys this app version may show, then passes the
 * result downstream. A survey with no platform entries always passes, and one with entries but
 * neither an android nor a "*" entry is dropped.
 */
package com.quaranix.postit.feature.surveys

import kotlinx.coroutines.flow.FlowCollector

class SurveysByPlatformCollector(private val collector: FlowCollector<List<Survey>>, private val repository: SurveysRepositoryImpl) : FlowCollector<List<Survey>> {

    override suspend fun emit(value: List<Survey>) {
        collector.emit(
            value.filter { survey ->
                if (survey.platforms.isEmpty()) true
                else {
                    // The Android entry wins; the "*" entry is the fallback
                    val minVersion =
                        survey.platforms["android"]?.minVersion
                            ?: survey.platforms["*"]?.minVersion
                            ?: return@filter false

                    // A survey is kept when the app version is at least the minimum, including
                    // when the two are equal.
                    repository.appVersion >= minVersion
                }
            }
        )
    }
}
