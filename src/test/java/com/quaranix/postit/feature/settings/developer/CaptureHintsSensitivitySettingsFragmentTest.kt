package com.quaranix.postit.feature.settings.developer

import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.idleUntil
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.nextToggleEngineeringMode
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptureHintsSensitivitySettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(CaptureHintsSensitivitySettingsFragment::class.java)

    private val repository = ((RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent)
        .settingsRepositoryProvider.get()

    /** In engineering mode, choosing an ISO stores it as the maximum ISO for capture. */
    @Test
    fun choosingAnIsoStoresIt() {
        runBlocking { repository.update { it.nextToggleEngineeringMode() } }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("ISO 400")
        // Read under the repository's writes (as DeveloperSettingsFragmentTest does): the data store's own read while one lands can find no file.
        idleUntil { runBlocking { repository.awaitCurrent() }.debug?.maxIsoForCapture == 400 }
    }

    /** Leaving engineering mode (the About screen's toggle) closes the screen. */
    @Test
    fun leavingEngineeringModeClosesTheScreen() {
        runBlocking { repository.update { it.nextToggleEngineeringMode() } }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        // Shown, not clicked: a choice is stored without waiting, and one landing after the toggle
        // below would bring engineering mode back.
        activity.shownNode("ISO 320 (Default)")

        val settings = runBlocking { repository.update { it.nextToggleEngineeringMode() } }
        assertNull(settings?.debug)
        idleUntil { activity.isFinishing }
        assertEquals(Settings.Debug.default, settings?.nextToggleEngineeringMode()?.debug)
    }
}
