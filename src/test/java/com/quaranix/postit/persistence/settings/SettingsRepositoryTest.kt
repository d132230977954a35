package com.quaranix.postit.persistence.settings

import android.content.Context
import app.content.NoteColor
import app.json.AdapterKind
import app.json.NullOnErrorFactory
import com.squareup.moshi.Moshi
import dagger.Lazy
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private val moshi = Lazy<Moshi> {
        Moshi.Builder().add(SettingsJsonAdapterFactory2).add(AdapterKind.LIST)
            .add(NullOnErrorFactory.FACTORY).add(SettingsJsonAdapterFactory).build()
    }

    @Test
    fun settingsAreWrittenAndReadBack() = runBlocking {
        val repository = SettingsRepositoryImpl(context, moshi)
        val written = repository.update {
            it.copy(selectedDefaultNoteColor = NoteColor.LIME, boardsCreated = 3, noteEditorPenSize = 1f..4f)
        }!!
        val file = File(context.filesDir, "datastore/settings.json").readText()
        val read = moshi.get().adapter(Settings::class.java).fromJson(file)!!
        assertEquals(written, read)
        assertEquals(NoteColor.LIME, read.selectedDefaultNoteColor)
        assertEquals(1f..4f, read.noteEditorPenSize)
        assertEquals(read, repository.awaitCurrent())
    }

    @Test
    fun legacyPreferencesAreMigratedOnce() = runBlocking {
        context.getSharedPreferences("post-it", Context.MODE_PRIVATE).edit()
            .putString("shutterButtonMode", "tap").putString("theme", "dark")
            .putString("defaultNoteColor", "neon-pink").putBoolean("ocrApproved", true).commit()
        val settings = SettingsRepositoryImpl(context, moshi).awaitCurrent()
        assertEquals(Settings.ShutterButtonMode.TAP, settings.shutterButtonMode)
        assertEquals(Settings.Theme.DARK, settings.theme)
        assertEquals(NoteColor.NEON_PINK, settings.selectedDefaultNoteColor)
        assertTrue(settings.isOcrApproved)
        assertFalse(File(context.applicationInfo.dataDir, "shared_prefs/post-it.xml").exists())
    }

    @Test
    fun corruptFileFallsBackToDefaults() = runBlocking {
        File(context.filesDir, "datastore").mkdirs()
        File(context.filesDir, "datastore/settings.json").writeText("{\"boardsCreated\": \"many\"")
        val settings = SettingsRepositoryImpl(context, moshi).awaitCurrent()
        assertEquals(Settings.default.boardsCreated, settings.boardsCreated)
    }
}
