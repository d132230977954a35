/*
 * Starts the app, shows a compose settings fragment in a container activity, and records every
 * Settings value that renderContent receives. The test waits for the stored settings to appear,
 * updates them, and then waits for the changed value. The activity builds its fragment from the
 * companion's component, so that component must be set before the activity is built.
 */
package com.quaranix.postit.common.ui.compose

import com.quaranix.postit.startedApp
import androidx.compose.runtime.Composable
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseComposeFragmentTest {

    class SettingsScreen : BaseComposeSettingsFragment("Settings-Test") {
        /**
         * Grows with each composition, and the last entry is what is shown now.
         */
        var shown = mutableListOf<Settings>()

        @Composable
        override fun renderContent(settings: Settings) {
            shown += settings
        }
    }

    /**
     * The factory lambda reads the companion's component, which must already be set.
     */
    class ScreenActivity : FragmentContainerActivity({
        SettingsScreen().apply {
            settingsRepository = component.settingsRepositoryProvider.get()
            analytics = component.analyticsProvider.get()
        }
    })

    /** A compose settings screen shows the stored settings and follows a later change. */
    @Test
    fun contentShowsStoredSettingsAndFollowsChanges() {
        component = (startedApp() as PostItApplication).generatedComponent() as AppComponent
        val repository = component.settingsRepositoryProvider.get()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsScreen
        // Polls until the last rendered value equals the repository's current settings.
        idleUntil { screen.shown.lastOrNull() == runBlocking { repository.awaitCurrent() } }

        // Adds 5 to boardsCreated. The non-null assertion relies on update returning the new
        // settings.
        val changed = runBlocking { repository.update { it.copy(boardsCreated = it.boardsCreated + 5) } }!!
        idleUntil { screen.shown.last().boardsCreated == changed.boardsCreated }
    }


    companion object {
        /**
         * Set by the test before the activity is built, and read by ScreenActivity's fragment
         * factory.
         */
        lateinit var component: AppComponent
    }
}
