/*
 * Lets a developer trigger any stored survey by hand. Picking a survey wraps it as a triggered
 * survey marked as coming from developer settings and launches the survey prompt through a
 * fragment contract listener on the child fragment manager. When the prompt reports SurveyShown,
 * the survey page contract is launched with the survey carried in that result; any other prompt
 * result ends the flow here.
 */
package com.quaranix.postit.feature.settings.developer

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.surveys.SurveysRepository
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import developersettings.SurveysList
import javax.inject.Inject
import navigation.navigateBack
import app.navigation.SurveysContract
import androidx.activity.result.contract.ActivityResultContract
import app.debugmenu.SurveysContractLookup
import app.fragment.DeferredContractLauncher
import app.fragment.FragmentFactory
import app.navigation.SurveyShown
import app.navigation.SurveyTrigger
import app.navigation.TriggeredSurvey
import com.quaranix.postit.common.ui.registerContract
import com.quaranix.postit.feature.surveys.toTriggeredSurvey

@AndroidEntryPoint
class SurveysDeveloperSettingsFragment : Hilt_SurveysDeveloperSettingsFragment() {

    @Inject
    lateinit var surveysRepository: SurveysRepository

    @Inject
    lateinit var surveysContract: SurveysContract

    @Suppress("UNCHECKED_CAST")
    val surveyPromptContract = registerContract(SurveysContractLookup(this, 0) as () -> ActivityResultContract<TriggeredSurvey, Nothing?>) {}

    /**
     * Shared by every launch from the list and keyed developer-settings:survey-prompt in the child
     * fragment manager.
     */
    val surveyPromptListener = FragmentContractListener(
        this,
        "developer-settings:survey-prompt",
        @Suppress("UNCHECKED_CAST") (SurveysContractLookup(this, 1) as () -> FragmentFactory<*, *>),
        "developer-settings:survey-prompt",
        { childFragmentManager },
    ) { result ->
        // The prompt's own contract records how it ended; "open" goes on to the survey page.
        if (result is SurveyShown) surveyPromptContract.launch(result.survey)
    }

    @Composable
    override fun renderContent(settings: Settings) {
        // Starts from an empty list, so the screen first draws no surveys until the repository's
        // flow emits.
        val surveys by surveysRepository.surveys.collectAsState(emptyList())

        UiUtils.SettingsScaffold(this::navigateBack, "Surveys") {
            // Each selection builds a new DeferredContractLauncher around the same listener, so
            // every prompt's result lands in the one handler above.
            SurveysList(surveys, onSurveySelected = { survey ->
                DeferredContractLauncher(surveyPromptListener) { it }.launch(survey.toTriggeredSurvey(SurveyTrigger.DeveloperSettings))
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must match the transition name on the view that opens this screen so the shared-element
        // animation pairs the two.
        view.transitionName = "surveys-developer-settings"
    }
}
