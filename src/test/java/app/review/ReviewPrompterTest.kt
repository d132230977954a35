/*
 * Checks that ReviewPrompter, when it prompts, writes the current version code and a reminder time
 * into settings. A second prompt in the same version must leave that time unchanged. Settings, app
 * info and analytics come from the application's generated component, and a Robolectric
 * FragmentActivity serves as the host.
 */
package app.review

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReviewPrompterTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Play's review flow fails without the Play Store; the prompt still counts once for this version. */
    @Test
    fun promptIsRecordedOncePerVersion() = runBlocking {
        val component = (context as PostItApplication).generatedComponent() as AppComponent
        val settings = component.settingsRepositoryProvider.get()
        val appInfo = component.appInfoProvider.get()
        val prompter = ReviewPrompter(appInfo, component.analyticsProvider.get(), settings)
        // setup drives the activity through create, start and resume, so the prompter receives a
        // resumed host.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        prompter.promptForReview(activity)
        // Reads the settings stored after the first prompt, which the second prompt is then
        // compared against.
        val prompted = settings.awaitCurrent()
        assertEquals(appInfo.versionCode, prompted.lastRateReminderVersionCode)
        assertNotNull(prompted.lastRateReminderTime)

        prompter.promptForReview(activity)
        // An unchanged time after the second call shows that a repeat prompt in the same version
        // records nothing.
        assertEquals(prompted.lastRateReminderTime, settings.awaitCurrent().lastRateReminderTime)
    }
}
