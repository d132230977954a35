/*
 * Records one prompt of a survey: which trigger fired, when it happened, and how the user
 * answered.
 */
package com.quaranix.postit.feature.surveys

import app.note.PromptResult
import java.time.Instant

data class SurveyResult(
    val id: Long,
    val surveyId: String,
    val trigger: String,
    val prompTime: Instant,
    val promptResult: PromptResult,
)
