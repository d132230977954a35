/*
 * Tests the settings repository against its JSON file under filesDir/datastore. A write reads back
 * the same through the component's own settings Moshi. Legacy values in the "post-it" shared
 * preferences are taken over, and that preferences file is deleted. A corrupt file yields the
 * default settings. Each test builds its repository from a fresh AppComponent over the plain
 * application context, so any files a test needs must be in place before repository() is called.
 */
package com.quaranix.postit.persistence.settings

import android.app.Application
import android.content.Context
import app.content.NoteColor
import app.di.AppComponent
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A plain application: the app's own would open the settings file first, and one file takes one repository. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The settings repository as the application's component builds it (with its settings Moshi). */
    private fun repository() = AppComponent(ApplicationContextModule(context)).settingsRepositoryProvider.get() as SettingsRepositoryImpl

    @Test
    fun settingsAreWrittenAndReadBack() = runBlocking {
        // One repository per test, since the settings file takes only one.
        val repository = repository()
        val written = repository.update {
            // update applies the copy to the current settings and returns the written value. The
            // return type is nullable, hence the !!.
            it.copy(selectedDefaultNoteColor = NoteColor.LIME, boardsCreated = 3, noteEditorPenSize = 1f..4f)
        }!!
        val file = File(context.filesDir, "datastore/settings.json").readText()
        // Decodes the file with a separate component's Moshi, so this check does not rely on the
        // repository's own read.
        val read = AppComponent(ApplicationContextModule(context)).settingsMoshiProvider.get().adapter(Settings::class.java).fromJson(file)!!
        assertEquals(written, read)
        assertEquals(NoteColor.LIME, read.selectedDefaultNoteColor)
        // The float range is stored and read back as the same closed range 1f..4f.
        assertEquals(1f..4f, read.noteEditorPenSize)
        assertEquals(read, repository.awaitCurrent())
    }

    @Test
    fun legacyPreferencesAreMigratedOnce() = runBlocking {
        // commit() writes synchronously, so the legacy values exist before the repository is built
        // and migrates them.
        context.getSharedPreferences("post-it", Context.MODE_PRIVATE).edit()
            .putString("shutterButtonMode", "tap").putString("theme", "dark")
            .putString("defaultNoteColor", "neon-pink").putBoolean("ocrApproved", true).commit()
        val settings = repository().awaitCurrent()
        assertEquals(Settings.ShutterButtonMode.TAP, settings.shutterButtonMode)
        assertEquals(Settings.Theme.DARK, settings.theme)
        // The stored string "neon-pink" becomes NoteColor.NEON_PINK.
        assertEquals(NoteColor.NEON_PINK, settings.selectedDefaultNoteColor)
        assertTrue(settings.isOcrApproved)
        // After migration the legacy preferences file is gone, so a later start has nothing left
        // to migrate.
        assertFalse(File(context.applicationInfo.dataDir, "shared_prefs/post-it.xml").exists())
    }

    @Test
    fun corruptFileFallsBackToDefaults() = runBlocking {
        File(context.filesDir, "datastore").mkdirs()
        // Truncated JSON with a string where a number belongs.
        File(context.filesDir, "datastore/settings.json").writeText("{\"boardsCreated\": \"many\"")
        val settings = repository().awaitCurrent()
        // Reading this file fails, and the repository reports the value from Settings.default
        // instead of throwing.
        assertEquals(Settings.default.boardsCreated, settings.boardsCreated)
    }
}
