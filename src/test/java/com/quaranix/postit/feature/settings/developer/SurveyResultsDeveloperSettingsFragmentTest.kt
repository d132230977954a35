/*
 * Seeds two survey results straight into the analytics store, opens the developer survey results
 * screen, and deletes one row through its Compose node. Each poll re-reads the surveys
 * repository's flow, so the check sees the store once the delete lands.
 */
package com.quaranix.postit.feature.settings.developer

import app.di.AppComponent
import app.note.PromptResult
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SurveyResultsDeveloperSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(SurveyResultsDeveloperSettingsFragment::class.java)

    /** The developer menu's survey results list how each prompt ended; a row's delete drops it. */
    @Test
    fun deletingASurveyResult(): Unit = runBlocking {
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        val results = component.databaseProvider.get().analyticsStore
        /**
         * Two results with different ids, triggers and outcomes, so the remaining one can be told
         * apart after the delete.
         */
        results.insertSurveyResult("s1", "worked-with-board", Instant.now(), PromptResult.Declined)
        results.insertSurveyResult("s2", "developer-settings", Instant.now(), PromptResult.SurveyShown)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        /**
         * The delete node is matched by the text or description that names the survey id.
         */
        activity.clickNode("Delete s1")
        val repository = component.surveysRepositoryProvider.get()
        /**
         * first() takes a fresh emission on every poll, so the size drops to 1 once the delete is
         * stored.
         */
        idleUntil { runBlocking { repository.surveyResults.first().size == 1 } }
        assertEquals(listOf("s2" to PromptResult.SurveyShown), repository.surveyResults.first().map { it.surveyId to it.promptResult })
    }
}
