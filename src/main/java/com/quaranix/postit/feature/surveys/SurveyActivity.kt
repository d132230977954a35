/*
 * Shows a triggered survey's web page in a WebView under a toolbar titled with the survey's title.
 * The companion object is the launch contract: createIntent stores the survey as a parcelable
 * extra, onCreate reads it back, and parseResult ignores the outcome. Each onResume logs a
 * Survey-View analytics event carrying the survey id.
 */
package com.quaranix.postit.feature.surveys

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import app.analytics.AnalyticsTracker
import app.navigation.TriggeredSurvey
import com.quaranix.postit.databinding.ActivitySurveyBinding
import app.analytics.AnalyticsEvent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import appsupport.AppLocaleManager as LocaleHelper
import widgets.setUpToolbar

@AndroidEntryPoint
internal class SurveyActivity : Hilt_SurveyActivity() {
    @Inject lateinit var localeHelper: LocaleHelper

    @Inject lateinit var analytics: AnalyticsTracker

    private lateinit var survey: TriggeredSurvey

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, the activity finishes inside onCreate and returns before inflating
        // anything. The system then skips onResume, so the uninitialized survey is never read
        // there.
        survey = intent.getParcelableExtra(EXTRA_SURVEY) ?: run {
            finish()
            return
        }
        val binding = ActivitySurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar(binding.toolbar)
        binding.toolbarTitle.text = survey.title
        localeHelper.applyLocale()
        binding.webView.settings.apply {
            allowContentAccess = false
            javaScriptEnabled = true
        }
        binding.webView.loadUrl(survey.url.toString())
    }

    /**
     * This runs on every return to the foreground, so one survey can log several view events.
     */
    override fun onResume() {
        super.onResume()
        (analytics as AnalyticsTracker).trackEvent(AnalyticsEvent("Survey-View", mapOf("surveyId" to survey.id)))
    }

    companion object : ActivityResultContract<TriggeredSurvey, Nothing?>() {
        private const val EXTRA_SURVEY = "survey"
        override fun createIntent(context: Context, input: TriggeredSurvey): Intent = Intent(context, SurveyActivity::class.java).putExtra(EXTRA_SURVEY, input)
        /**
         * The result code and intent are ignored, and callers always receive null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Nothing? = null
    }
}
