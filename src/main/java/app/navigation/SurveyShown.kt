/*
 * A survey prompt action that carries the shown TriggeredSurvey.
 */
package app.navigation

public data class SurveyShown(
    override val survey: TriggeredSurvey,
) : SurveyPromptAction() {
    override fun toString(): String = "ShowSurvey(survey=$survey)"
}
