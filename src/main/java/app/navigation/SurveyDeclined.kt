/*
 * A survey prompt action that carries the declined TriggeredSurvey.
 */
package app.navigation

public data class SurveyDeclined(
    override val survey: TriggeredSurvey,
) : SurveyPromptAction() {
    override fun toString(): String = "Declined(survey=$survey)"
}
