/*
 * Decides whether to ask the user for a store review and, if allowed, runs the Play in-app review
 * flow. It reads the current settings, checks them with mayPromptRateReminder, and stores the
 * current version code and time before showing anything, so the attempt is recorded even if the
 * flow then fails. The review request and launch go through ResourceUtils helpers. Cancellation is
 * rethrown, while other exceptions are reported and swallowed.
 */
package app.review

import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import info.AppInfo
import app.content.ErrorReporter
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.mayPromptRateReminder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.ensureActive
import timber.log.Timber
import java.time.Instant

class ReviewPrompter(
    val appInfo: AppInfo,
    val analytics: SharingAnalytics,
    val settingsRepository: SettingsRepository
) {
    suspend fun promptForReview(activity: FragmentActivity) {
        val settings = settingsRepository.awaitCurrent()
        if (settings.mayPromptRateReminder(appInfo)) {
            Timber.d(
                "OK to prompt for review: last version %s, last time %s",
                settings.lastRateReminderVersionCode,
                settings.lastRateReminderTime
            )
            // Saved before the review flow starts, so a failure or cancel below still counts as a
            // prompt for later checks.
            settingsRepository.update {
                it.copy(
                    lastRateReminderVersionCode = appInfo.versionCode,
                    lastRateReminderTime = Instant.now()
                )
            }
            try {
                // The review manager gets the application context when one exists, otherwise the
                // activity; launching still needs the activity itself.
                val context = activity.applicationContext ?: activity
                with(ReviewManagerFactory.create(context)) {
                    val reviewInfo = ResourceUtils.requestReview(this)
                    // Stops if the coroutine was cancelled while review info was being requested,
                    // so no review is launched for a caller that has gone.
                    coroutineContext.ensureActive()
                    Timber.d("Launching review")
                    ResourceUtils.launchReview(this, activity, reviewInfo)
                    (analytics as AnalyticsTracker).trackReviewRequested()
                }
            } catch (e: Exception) {
                // Cancellation must keep propagating to the caller instead of being reported as an
                // error.
                if (e is CancellationException) throw e
                ErrorReporter.report(e)
            }
        } else {
            Timber.d(
                "May not prompt for review: last version %s, last time %s",
                settings.lastRateReminderVersionCode,
                settings.lastRateReminderTime
            )
        }
    }
}
