/*
 * Serves one survey through a remote config properties file and opens the developer surveys
 * screen. A tap on the survey shows its prompt dialog, and the prompt's positive button records a
 * result and starts the survey activity. The fetch runs on its own coroutine, and clickNode waits
 * until the survey's title is shown, which happens only after the fetch. The system property is
 * cleared after each test.
 */
package com.quaranix.postit.feature.settings.developer

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.di.AppComponent
import app.note.PromptResult
import app.ui2.FragmentContainerActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.feature.surveys.SurveyActivity
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class SurveysDeveloperSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(SurveysDeveloperSettingsFragment::class.java)

    /**
     * Runs even when the test fails, so the settings file does not leak into later tests.
     */
    @After
    fun clearSettingsFile() {
        System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
    }

    /**
     * The developer surveys screen lists the remote surveys; tapping one shows its prompt,
     * whose "open" is recorded as triggered from developer settings and opens the survey page.
     */
    @Test
    fun tappingASurveyPromptsAndOpensIt(): Unit = runBlocking {
        val file = File.createTempFile("remote-config", ".properties").apply {
            // A probability of 1.0 and zero minimum days leave nothing to hold the prompt back,
            // and the triggers list leaves out developer-settings, which the assertion below
            // expects the recorded trigger to be.
            writeText(
                "surveysJson={\"surveys\":[{\"id\":\"s1\",\"url\":\"http://127.0.0.1:8080/survey/s1\",\"title\":\"Tell us\"," +
                    "\"positiveButton\":\"Sure\",\"negativeButton\":\"Later\",\"description\":\"Two minutes\",\"triggers\":[\"worked-with-board\"]," +
                    "\"expirationDate\":\"2999-01-01T00:00Z\",\"platforms\":{\"android\":{\"minVersion\":\"1.0\"}},\"minDaysSinceLastSurvey\":0,\"probability\":1.0}]}\n",
            )
            deleteOnExit()
        }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        // Runs concurrently with the test thread; the click below polls until the fetched survey
        // appears.
        GlobalScope.launch { component.remoteConfigRepositoryProvider.get().reloadRemoteConfig(true) }

        activity.clickNode("Tell us")
        // The container activity holds only this screen, so single() picks it.
        val screen = activity.supportFragmentManager.fragments.single() as SurveysDeveloperSettingsFragment
        var prompt: AlertDialog? = null
        idleUntil {
            // The prompt is a dialog fragment in the screen's child fragment manager under this
            // tag; its dialog exists only once it has been shown, so the loop polls for it.
            prompt = (screen.childFragmentManager.findFragmentByTag("developer-settings:survey-prompt") as? DialogFragment)?.dialog as? AlertDialog
            prompt != null
        }
        // The positive button is the survey's "Sure" answer.
        prompt!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val results = component.surveysRepositoryProvider.get().surveyResults
        idleUntil { runBlocking { results.first().isNotEmpty() } }
        // The trigger stored is the developer settings one, not worked-with-board from the
        // survey's own triggers, and the result is SurveyShown.
        assertEquals(listOf(Triple("s1", "developer-settings", PromptResult.SurveyShown)), results.first().map { Triple(it.surveyId, it.trigger, it.promptResult) })
        // peek leaves the intent queued, so nextStartedActivity below still returns it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(SurveyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
