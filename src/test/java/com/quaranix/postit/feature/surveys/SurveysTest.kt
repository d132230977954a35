/*
 * Tests surveys through the app's Hilt component. The survey screen, opened with the contract's
 * intent, shows the title and loads the survey URL. A remote-config properties file, named by a
 * system property, feeds the repository its surveys. The test reloads remote config until the list
 * appears. It then checks which survey a board session gets, which results are stored, that a
 * decline through the prompt contract is recorded, and that results can be deleted.
 */
package com.quaranix.postit.feature.surveys

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import app.di.AppComponent
import app.navigation.SurveyDeclined
import app.navigation.SurveyTrigger
import app.navigation.TriggeredSurvey
import app.note.PromptResult
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.R
import dagger.hilt.internal.GeneratedComponentManager
import java.io.File
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SurveysTest {

    /**
     * A getter, so the component is looked up from the current application each time it is used.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent

    /**
     * Fixture with the WorkedWithBoard trigger and a local URL; the decline below passes it back
     * through the contract.
     */
    private val survey = TriggeredSurvey("s1", "Tell us", "Two minutes", "Sure", "Later", SurveyTrigger.WorkedWithBoard, "http://127.0.0.1:8080/survey/s1".toHttpUrl())

    /** The prompt's "open" starts the survey screen, which shows the survey's page in a WebView. */
    @Test
    fun surveyScreenShowsTheSurveyPage() {
        // The intent comes from the contract, so this covers the same path the prompt's "open"
        // takes.
        val intent = component.surveysContractProvider.get().survey.createIntent(RuntimeEnvironment.getApplication(), survey)
        val activity = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
        assertEquals("Tell us", activity.findViewById<TextView>(R.id.toolbarTitle).text)
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("http://127.0.0.1:8080/survey/s1", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // Without a survey there is nothing to show.
        assertTrue(Robolectric.buildActivity(SurveyActivity::class.java).create().get().isFinishing)
    }

    /**
     * Remote surveys are offered after a long enough board session: lost probability rolls are
     * recorded as skipped, newer app versions and other triggers are filtered out, and a declined
     * survey is not offered again.
     */
    @Test
    fun surveyForBoardViewed(): Unit = runBlocking {
        // Each entry differs from the defaults in one field: zero probability, a minimum version
        // of 99.0, the account-only trigger, or none.
        val surveys = listOf(
            surveyJson("lost", probability = 0.0),
            surveyJson("newer", minVersion = "99.0"),
            surveyJson("account", trigger = "worked-with-board-under-account"),
            surveyJson("s1"),
        )
        // The file holds a single property, surveysJson, with all four entries in one JSON object.
        val file = File.createTempFile("remote-config", ".properties").apply {
            writeText("surveysJson=" + """{"surveys":[${surveys.joinToString(",")}]}""" + "\n")
            deleteOnExit()
        }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)
        try {
            val repository = component.surveysRepositoryImplProvider.get()
            // UNDISPATCHED subscribes at once, before any reload runs, so the first non-empty list
            // cannot slip past the collector.
            val loaded = async(start = CoroutineStart.UNDISPATCHED) { repository.surveys.first { it.isNotEmpty() } }
            val remoteConfig = component.remoteConfigRepositoryProvider.get()
            // Up to 100 rounds, each of 10 looper idles 10 ms apart. Each round launches one
            // reload on IO for as long as the list has not arrived.
            repeat(100) {
                if (!loaded.isCompleted) {
                    launch(Dispatchers.IO) { remoteConfig.reloadRemoteConfig(true) }
                    repeat(10) { shadowOf(Looper.getMainLooper()).idle(); delay(10) }
                }
            }
            // Only "newer" is gone at load time. Probability and trigger are applied later, when a
            // survey is chosen.
            assertEquals(listOf("lost", "account", "s1"), withTimeout(1000) { loaded.await() }.map { it.id })

            // One minute of board work is too short, and five minutes is enough.
            assertNull(repository.getSurveyForBoardViewed(1.minutes, underUserAccount = false))
            // "lost" fails its zero-probability roll and is recorded as skipped. "account" needs
            // underUserAccount, so "s1" is returned.
            assertEquals("s1", repository.getSurveyForBoardViewed(5.minutes, underUserAccount = false)!!.id)
            val results = repository.surveyResults.first { it.isNotEmpty() }
            // Offering "s1" stores no result; only the skipped roll is recorded so far.
            assertEquals(listOf("lost" to PromptResult.Skipped), results.map { it.surveyId to it.promptResult })

            // The prompt's "later" is recorded through the contract; then no survey is left.
            val declined = component.surveysContractProvider.get().prompt
                .parseResult(bundleOf("com.melsanor.apputils.android.fragment.contract:result" to ActionResult(DialogResultCode.NEGATIVE, survey)))
            // A NEGATIVE result carrying the survey, under the contract's result key, parses to
            // SurveyDeclined.
            assertEquals(SurveyDeclined(survey), declined)
            // Waits for the decline to be stored beside the skip.
            repository.surveyResults.first { it.size == 2 }
            // "lost" is skipped, "s1" is declined and "account" is excluded, so nothing is left.
            assertNull(repository.getSurveyForBoardViewed(5.minutes, underUserAccount = false))

            repository.deleteAllSurveyResults()
            assertEquals(emptyList<SurveyResult>(), repository.surveyResults.first())
        } finally {
            // Cancels the pending collector and any reloads still running, so runBlocking can
            // return.
            coroutineContext.cancelChildren()
            System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
        }
    }

    /**
     * One survey entry with an expiration far ahead and minDaysSinceLastSurvey of 0, so an earlier
     * survey never blocks a later one.
     */
    private fun surveyJson(id: String, probability: Double = 1.0, minVersion: String = "1.0", trigger: String = "worked-with-board") =
        """{"id":"$id","url":"http://127.0.0.1:8080/survey/$id","title":"T","positiveButton":"Yes","negativeButton":"No","description":"D",""" +
            """"triggers":["$trigger"],"expirationDate":"2999-01-01T00:00Z","platforms":{"android":{"minVersion":"$minVersion"}},""" +
            """"minDaysSinceLastSurvey":0,"probability":$probability}"""
}
