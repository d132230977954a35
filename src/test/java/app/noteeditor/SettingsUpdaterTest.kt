/*
 * Checks that SettingsUpdater stores brush sizes in the app settings. Index 0 sets the eraser
 * size, and index 1 sets the pen size, which reads back as a range from that size to itself.
 */
package app.noteeditor

import app.di.AppComponent
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.startedApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsUpdaterTest {
    @Test
    fun brushSizesAreKeptInTheAppsSettings() = runBlocking {
        val component = (startedApp() as PostItApplication).generatedComponent() as AppComponent
        val settings = component.settingsRepositoryProvider.get()

        // The two updates run in turn, and the second must leave the eraser size from the first in
        // place.
        settings.update(SettingsUpdater(0, 20f))
        settings.update(SettingsUpdater(1, 6f))

        val current = settings.awaitCurrent()
        assertEquals(20f, current.noteEditorEraserSize)
        assertEquals(6f..6f, current.noteEditorPenSize)
    }
}
