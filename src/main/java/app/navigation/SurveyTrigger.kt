package app.navigation

/** What makes a survey show. */
enum class SurveyTrigger {
    WorkedWithBoard,
    WorkedWithBoardUnderAccount,
    DeveloperSettings
}
