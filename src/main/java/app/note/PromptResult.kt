package app.note

/**
 * How a survey prompt ended, stored by name in surveyResult.promptResult; the developer list labels
 * results by ordinal.
 */
enum class PromptResult {
    Skipped,
    Canceled,
    Declined,
    SurveyShown
}
