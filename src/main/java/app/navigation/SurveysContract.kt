package app.navigation

import androidx.activity.result.contract.ActivityResultContract
import app.fragment.FragmentFactory

/** How screens ask about a survey: the prompt dialog, then the survey page itself. */
interface SurveysContract {
    val prompt: FragmentFactory<TriggeredSurvey, SurveyPromptAction>

    val survey: ActivityResultContract<TriggeredSurvey, Nothing?>
}
