package com.quaranix.postit.feature.settings.developer

import app.di.AppComponent
import app.enhance.data.ImageSize
import app.geo.NoteId
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DeveloperSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(DeveloperSettingsFragment::class.java)

    /**
     * J32: in engineering mode the developer menu stores its note debug info switch, opens the
     * feature flags screen, and its last row leaves engineering mode, which closes it.
     */
    @Test
    fun developerMenuTogglesOpensAndLeavesEngineeringMode() {
        val repository = ((RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent)
            .settingsRepositoryProvider.get()
        runBlocking { repository.update { it.copy(debug = Settings.Debug.default) } }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        var stored: Settings? = null
        val reader = GlobalScope.launch(Dispatchers.IO) { repository.settings.collect { stored = it } }

        activity.clickNode("Display Note Info")
        idleUntil { stored?.debug?.isNoteDebugInfoEnabled == true }

        activity.clickNode("Show Feature Flags")
        idleUntil { activity.supportFragmentManager.fragments.any { it is FeatureFlagsDeveloperSettingsFragment } }
        activity.onBackPressedDispatcher.onBackPressed()

        activity.clickNode("Disable Engineering Mode")
        idleUntil { stored != null && stored?.debug == null && activity.isFinishing }
        reader.cancel()
    }

    /** The maintenance row re-imports the welcome boards into the library and tells how long it took. */
    @Test
    fun reimportingWelcomeBoardsAddsThem() {
        val component = (startedApp() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = Settings.Debug.default) } }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Re-import Welcome Boards")
        idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Imported welcome boards in") }
        assertTrue(component.databaseProvider.get().boardQueries.selectAll(true).executeAsList().isNotEmpty())
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = null) } }
    }

    /** The maintenance row runs the resource cleaner: a note image no note uses is removed and the count told. */
    @Test
    fun cleaningUpUnusedImagesRemovesAnOrphan() {
        val component = (startedApp() as GeneratedComponentManager<*>).generatedComponent() as AppComponent
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = Settings.Debug.default) } }
        val orphan = component.imageStoreProvider.get().noteImageFile(NoteId(UUID.randomUUID()), ImageSize.FULL).apply { writeText("orphan") }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Cleanup Unused Images")
        idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().contains("images where removed in") }
        assertFalse(orphan.exists())
    }
}
