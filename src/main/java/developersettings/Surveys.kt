/*
 * Lists remote surveys in a scrolling column, one list item per survey, in the order given. The id
 * sits above the title as overline text, and the description may wrap because
 * singleLineSecondaryText is false. A tapped survey is handed to the caller unchanged, and no
 * state is kept beyond the scroll position.
 */
package developersettings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.quaranix.postit.feature.surveys.Survey

/**
 * One row a remote survey: its id above, its title, its description below; tapping a row hands
 * the survey to [onSurveySelected].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SurveysList(surveys: List<Survey>, onSurveySelected: (Survey) -> Unit) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        surveys.forEach { survey ->
            ListItem(
                modifier = Modifier.clickable { onSurveySelected(survey) },
                secondaryText = { Text(survey.description) },
                singleLineSecondaryText = false,
                overlineText = { Text(survey.id) },
            ) {
                Text(survey.title)
            }
        }
    }
}
