/*
 * Shows stored survey results, with a toggle that switches every timestamp in the list between a
 * short and a long date format. The toggle state survives recreation, and the chosen formatter is
 * handed to the results list together with the surveys repository it reads from.
 */
package com.quaranix.postit.feature.settings.developer

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.surveys.SurveysRepository
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import developersettings.DateFormatToggle
import developersettings.SurveyResultsList
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import navigation.navigateBack

@AndroidEntryPoint
class SurveyResultsDeveloperSettingsFragment : Hilt_SurveyResultsDeveloperSettingsFragment() {

    @Inject
    lateinit var surveysRepository: SurveysRepository

    @Composable
    override fun renderContent(settings: Settings) {
        // rememberSaveable keeps the choice across configuration changes and recreation; it starts
        // false, so the short format shows first.
        var showFullDates by rememberSaveable { mutableStateOf(false) }

        UiUtils.SettingsScaffold(
            this::navigateBack,
            "Survey Results",
            {
                // The toggle only updates showFullDates; the resulting recomposition swaps the
                // formatter passed below.
                DateFormatToggle(showFullDates, onToggle = { showFullDates = it })
            },
            {
                SurveyResultsList(
                    surveysRepository,
                    if (showFullDates) longDateFormatter else shortDateFormatter,
                )
            },
        )
    }

    /**
     * DateTimeFormatter instances are immutable and thread-safe, so one pair serves every instance
     * of this screen.
     */
    companion object {
        /**
         * Month abbreviation, two-digit day and 24-hour time, with no year; Locale.US keeps month
         * names in English whatever the device locale.
         */
        val shortDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("LLL dd, HH:mm", Locale.US)
        /**
         * Adds the four-digit year and puts the day before the month, again with 24-hour time and
         * English month names.
         */
        val longDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("dd LLL yyyy, HH:mm", Locale.US)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.transitionName = "survey-results-developer-settings"
    }
}
