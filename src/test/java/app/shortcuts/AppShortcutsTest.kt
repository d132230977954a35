package app.shortcuts

import android.content.Intent
import android.content.pm.ShortcutManager
import app.di.AppComponent
import app.navigation.CreateNote
import app.navigation2.NoteEditorDestination
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShortcutsTest {
    private val app = RuntimeEnvironment.getApplication() as PostItApplication
    private val shortcuts = app.getSystemService(ShortcutManager::class.java)

    /** The shortcuts are published from a background thread; the shadow's list is read once that is done. */
    private fun ids() = runCatching { shortcuts.dynamicShortcuts.map { it.id }.toSet() }.getOrDefault(emptySet())

    /** The app's start publishes the launcher shortcuts; the new-note one opens the editor on a new note. */
    @Test
    fun startPublishesShortcutsThatMainActivityResolves() {
        idleUntil { ids().size == 2 }
        // Without a camera the first shortcut imports instead of capturing.
        assertEquals(setOf("import", "createNote"), shortcuts.dynamicShortcuts.map { it.id }.toSet())
        val intent = shortcuts.dynamicShortcuts.first { it.id == "createNote" }.intent!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)

        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).setClass(app, MainActivity::class.java)).setup()
        val target = runBlocking { controller.get().resolveIntent(intent, null) }!!.target as NoteEditorDestination
        assertEquals(CreateNote(false), target.arguments)
        controller.destroy()
    }

    @Test
    fun withACameraTheFirstShortcutCaptures() {
        // The start's own publishing ends before the camera is added, so none of it is left running into the next test.
        idleUntil { ids().size == 2 }
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera", true)
        ((app.generatedComponent() as AppComponent).appShortcutsProvider.get()).initialize(app)
        idleUntil { "capture" in ids() }
        assertEquals(setOf("capture", "createNote"), shortcuts.dynamicShortcuts.map { it.id }.toSet())
        assertEquals("com.quaranix.postit.intent.action.CAPTURE", shortcuts.dynamicShortcuts.first { it.id == "capture" }.intent!!.action)
    }
}
