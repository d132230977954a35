package com.quaranix.postit.feature.settings.developer

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.gms.internal.measurement.a4_2
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.feature.surveys.SurveysRepository
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import developersettings.SurveysList
import fragmentlaunch.FragmentLauncher
import javax.inject.Inject
import navigation.navigateBack
import app.navigation.SurveysContract

@AndroidEntryPoint
class SurveysDeveloperSettingsFragment : BaseComposeSettingsFragment("Surveys Developer Settings") {

    @Inject
    lateinit var surveysRepository: SurveysRepository

    @Inject
    lateinit var surveyPromptStore: SurveysContract

    /**
     * Created at construction so the launcher is tied to this fragment before it is created; the
     * provider lambda defers reading the injected contract until launch.
     */
    val surveyPromptContract = FragmentLauncher(this, 2) { surveyPromptStore }

    /**
     * The key must stay unique among this fragment's listeners so prompt results reach this
     * handler.
     */
    val surveyPromptListener = FragmentContractListener(
        this,
        "developer-settings:survey-prompt",
        { surveyPromptStore },
    ) { result ->
        surveysRepository.onSurveyPromptResult(result)
    }

    @Composable
    override fun renderContent(settings: Settings) {
        val surveys by surveysRepository.surveys.collectAsState()

        // Uses the trailing-lambda form with only body content, so this screen has no top actions.
        a4_2.d(this::navigateBack, "Surveys") {
            SurveysList(surveys, onSurveySelected = { survey -> surveyPromptContract.launch(survey) })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.transitionName = "surveys-developer-settings"
    }
}
