/*
 * Reads one value from the fragment's surveys contract: mode 0 gives the survey, and any other
 * mode gives the prompt.
 */
package app.debugmenu

import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment

class SurveysContractLookup(val fragment: SurveysDeveloperSettingsFragment, val mode: Int) : () -> Any? {
    override fun invoke(): Any? =
        when (mode) {
            0 -> fragment.surveysContract.survey
            else -> fragment.surveysContract.prompt
        }
}
