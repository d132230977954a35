package app.navigation

/** What became of a survey prompt: shown, declined or canceled. */
sealed class SurveyPromptAction {
    abstract val survey: TriggeredSurvey
}
