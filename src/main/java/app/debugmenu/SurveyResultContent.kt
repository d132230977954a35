/*
 * Draws one text field of a survey result, chosen by mode: 0 gives the trigger, 1 the survey id, 2
 * the prompt time, and any other mode the prompt outcome. The secondary constructor always picks
 * mode 2 and does not keep the fragment.
 */
package app.debugmenu

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.surveys.SurveyResult
import java.time.LocalDateTime
import kotlin.NoWhenBranchMatchedException

class SurveyResultContent(val surveyResult: SurveyResult, val mode: Int) {
    constructor(fragment: SurveyResultsDeveloperSettingsFragment, surveyResult: SurveyResult) : this(surveyResult, 2)

    @Composable
    operator fun invoke() {
        when (mode) {
            0 -> Text("Triggered by " + surveyResult.trigger)
            1 -> Text(surveyResult.surveyId)
            2 -> {
                val dateTime = hn.j0_2.e(surveyResult.prompTime).toLocalDateTime()
                // Prompts from the current year use the shorter format
                val label = dateTime.format(
                    if (LocalDateTime.now().year == dateTime.year) {
                        SurveyResultsDeveloperSettingsFragment.shortDateFormatter
                    } else {
                        SurveyResultsDeveloperSettingsFragment.longDateFormatter
                    }
                )
                Text(label)
            }
            else -> {
                // Labels follow the declaration order of the prompt result's enum, so reordering
                // that enum changes them. An ordinal past 3 throws.
                val label = when (surveyResult.promptResult.ordinal) {
                    0 -> "Skipped"
                    1 -> "Canceled"
                    2 -> "Declined"
                    3 -> "Shown"
                    else -> throw NoWhenBranchMatchedException()
                }
                Text(label)
            }
        }
    }
}
