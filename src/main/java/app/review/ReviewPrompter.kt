package app.review

import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsTracker
import app.analytics.SharingAnalytics
import app.core.AppInfo
import app.content.ErrorReporter
import com.google.android.gms.internal.measurement.z3_2
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.mayPromptRateReminder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import app.core.l_2
import up.a0_2
import yb.f_2
import yq.c_2

class ReviewPrompter(
    val appInfo: AppInfo,
    val analytics: SharingAnalytics,
    val settingsRepository: SettingsRepository
) {
    /**
     * Prompts at most once per eligibility window: the version and time are saved before the
     * review flow starts, so a failed or cancelled launch still counts as a prompt.
     */
    suspend fun promptForReview(activity: FragmentActivity) {
        val settings = settingsRepository.awaitCurrent()
        if (settings.mayPromptRateReminder(appInfo)) {
            c_2.a.c(
                "OK to prompt for review: last version %s, last time %s",
                settings.lastRateReminderVersionCode,
                settings.lastRateReminderTime
            )
            // Saving before launching keeps a crash or cancellation mid-flow from causing repeated
            // prompts.
            settingsRepository.update {
                copy(
                    lastRateReminderVersionCode = appInfo.versionCode,
                    lastRateReminderTime = currentInstant()
                )
            }
            try {
                // Prefers the application context so the review manager does not keep the activity
                // alive; the activity itself is still needed to launch.
                val context = activity.applicationContext ?: activity
                with(l_2(f_2(context))) {
                    val reviewInfo = z3_2.J(this)
                    // Checks for cancellation between fetching review info and launching, so a
                    // closed screen is not prompted.
                    a0_2.p(coroutineContext)
                    c_2.a.c("Launching review")
                    z3_2.E(this, activity, reviewInfo)
                    (analytics as AnalyticsTracker).trackReviewRequested()
                }
            } catch (e: Exception) {
                // Cancellation must propagate to stop the coroutine; only other failures are
                // reported and swallowed.
                if (e is CancellationException) throw e
                ErrorReporter.report(e)
            }
        } else {
            c_2.a.c(
                "May not prompt for review: last version %s, last time %s",
                settings.lastRateReminderVersionCode,
                settings.lastRateReminderTime
            )
        }
    }
}
