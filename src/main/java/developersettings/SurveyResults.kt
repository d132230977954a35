/*
 * Shows stored survey prompt results. SurveyResultsList collects the repository's flow as Compose
 * state and draws one list item per record, recomposing whenever the flow emits. A delete tap
 * launches the repository call on a scope tied to the composition, and the row disappears once the
 * flow emits the shorter list. DateFormatToggle only reports the flipped flag, and the caller
 * chooses which formatter to pass in.
 */
package developersettings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ListItem
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import app.note.PromptResult
import com.quaranix.postit.feature.surveys.SurveysRepository
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/** Top-bar action of the survey results screen: switches between short and full dates. */
@Composable
fun DateFormatToggle(showFullDates: Boolean, onToggle: (Boolean) -> Unit) {
    // Passes the negation of the current flag. The content description names what a tap switches
    // to, so it reads "Short dates" while full dates are shown.
    IconButton(onClick = { onToggle(!showFullDates) }) {
        Icon(Icons.Filled.DateRange, if (showFullDates) "Short dates" else "Full dates")
    }
}

/**
 * One row a stored survey prompt: the survey id, what triggered it and when (in [dateFormatter]),
 * how it ended; each row's delete action removes that record.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SurveyResultsList(surveysRepository: SurveysRepository, dateFormatter: DateTimeFormatter) {
    // Starts from an empty list until the flow first emits, so the screen draws at once instead of
    // waiting for the repository.
    val surveyResults by surveysRepository.surveyResults.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Each row captures its own result, so its delete button always removes by that record's
        // id.
        surveyResults.forEach { result ->
            ListItem(
                secondaryText = {
                    Text("Triggered by ${result.trigger}, " + dateFormatter.format(result.prompTime.atZone(ZoneId.systemDefault())))
                },
                overlineText = {
                    Text(
                        when (result.promptResult) {
                            PromptResult.Skipped -> "Skipped"
                            PromptResult.Canceled -> "Canceled"
                            PromptResult.Declined -> "Declined"
                            PromptResult.SurveyShown -> "Shown"
                        }
                    )
                },
                trailing = {
                    IconButton(onClick = { scope.launch { surveysRepository.deleteSurveyResult(result.id) } }) {
                        Icon(Icons.Filled.Delete, "Delete ${result.surveyId}")
                    }
                },
            ) {
                Text(result.surveyId)
            }
        }
    }
}
