/*
 * Renders row index of a lazy developer list, with mode choosing the screen. Mode 0 shows a survey
 * result that can be swiped away, with the dismiss handled by ArchiveCallback. Any other mode
 * shows a clickable survey ListItem whose three text slots come from SurveyRowHandler. The
 * fragment and the entries must match the mode, because both are cast at the start of each branch
 * and a mismatch throws ClassCastException. An index outside entries throws as well.
 */
package app.debugmenu

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.actions.ArchiveCallback
import app.callbacks.SurveyRowCallback
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment
import com.quaranix.postit.feature.surveys.Survey
import com.quaranix.postit.feature.surveys.SurveyResult

class SurveyListItems(val entries: List<*>, val settingsFragment: BaseComposeSettingsFragment, val mode: Int) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        when (mode) {
            0 -> {
                val fragment = settingsFragment as SurveyResultsDeveloperSettingsFragment
                val result = entries[index] as SurveyResult
                // Keyed on fragment and result, so the dismiss state keeps the same callback
                // across recompositions, while a different row gets its own callback.
                val confirmStateChange = remember(fragment, result) { ArchiveCallback(fragment, 7, result) }
                val dismissState = rememberDismissState(confirmStateChange = confirmStateChange)
                // Survey results can be swiped away
                SwipeToDismiss(
                    state = dismissState,
                    background = SurveyListSingletons.background,
                    dismissContent = { SurveyResultRow(result, 2, fragment)() },
                )
            }
            else -> {
                val fragment = settingsFragment as SurveysDeveloperSettingsFragment
                val survey = entries[index] as Survey
                // Remembered per fragment and survey, so recomposition does not rebuild the click
                // handler.
                val onClick = remember(fragment, survey) { SurveyRowCallback(fragment, 5, survey) }
                ListItem(
                    modifier = ResourceUtils.clickable(onClick),
                    secondaryText = { SurveyRowHandler(survey, 0)() },
                    singleLineSecondaryText = false,
                    overlineText = { SurveyRowHandler(survey, 1)() },
                    text = { SurveyRowHandler(survey, 2)() },
                )
            }
        }
    }
}
