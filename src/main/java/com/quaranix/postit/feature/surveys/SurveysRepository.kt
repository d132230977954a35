/*
 * Declares survey data access: observable lists of surveys and recorded results, a lookup of a
 * survey to show when a board is viewed, and deletion of results.
 */
package com.quaranix.postit.feature.surveys

import app.navigation.TriggeredSurvey
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

interface SurveysRepository {
    val surveys: Flow<List<Survey>>

    val surveyResults: Flow<List<SurveyResult>>

    suspend fun getSurveyForBoardViewed(sessionTime: Duration, underUserAccount: Boolean): TriggeredSurvey?

    suspend fun deleteSurveyResult(id: Long)

    suspend fun deleteAllSurveyResults()
}
