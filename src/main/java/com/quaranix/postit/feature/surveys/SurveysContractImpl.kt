/*
 * Implements the surveys navigation contract. The prompt is an alert dialog built from the
 * TriggeredSurvey, and the survey rides along as the dialog's extra parcelable so the result
 * mapping can recover it. Positive, negative and canceled outcomes are each reported to the
 * repository before being returned. Opening the survey itself is delegated to SurveyActivity's
 * contract.
 */
package com.quaranix.postit.feature.surveys

import androidx.activity.result.contract.ActivityResultContract
import app.navigation.SurveyCanceled
import app.navigation.SurveyDeclined
import app.navigation.SurveyPromptAction
import app.navigation.SurveyShown
import app.navigation.SurveysContract
import app.navigation.TriggeredSurvey
import app.ui2.ActionResult
import app.ui2.ImageTextConfig
import app.ui2.DialogResultCode
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import app.fragment.FragmentFactory
import fragments.mapInput
import fragments.mapResult
import javax.inject.Inject

internal class SurveysContractImpl @Inject constructor(
    private val surveysRepository: SurveysRepositoryImpl,
) : SurveysContract {

    override val prompt: FragmentFactory<TriggeredSurvey, SurveyPromptAction> = AlertDialogFragment
        .mapInput { survey: TriggeredSurvey ->
            ImageTextConfig().apply {
                startText = survey.title
                endText = survey.description
                topText = survey.positiveButton
                bottomText = survey.negativeButton
                showDivider = false
                extraParcelable = survey
                // When the survey has no negative label, the bottom button shows the generic
                // cancel text instead.
                if (survey.negativeButton == null) setBottomTextRes(R.string.general_cancel_action)
            }
        }
        .mapResult { result: ActionResult ->
            when (result.action) {
                // result.data is the extraParcelable set above, and casting it back recovers the
                // prompted survey.
                DialogResultCode.POSITIVE -> SurveyShown(result.data as TriggeredSurvey).also { surveysRepository.onSurveyPrompted(it) }
                DialogResultCode.NEGATIVE -> SurveyDeclined(result.data as TriggeredSurvey).also { surveysRepository.onSurveyPrompted(it) }
                // A neutral result is not an expected outcome of this prompt and throws
                // IllegalStateException.
                DialogResultCode.NEUTRAL -> throw IllegalStateException("Invalid action")
                DialogResultCode.CANCELED -> SurveyCanceled(result.data as TriggeredSurvey).also { surveysRepository.onSurveyPrompted(it) }
            }
        }

    override val survey: ActivityResultContract<TriggeredSurvey, Nothing?> = SurveyActivity
}
