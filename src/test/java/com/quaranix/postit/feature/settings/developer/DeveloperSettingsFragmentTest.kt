package com.quaranix.postit.feature.settings.developer

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.util.Size
import app.cash.sqldelight.db.QueryResult
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.geo.ClientId
import app.geo.NoteId
import app.ui2.FragmentContainerActivity
import app.content.FileTarget
import app.debugmenu.ConfigurationException
import coil.memory.MemoryCache
import com.google.android.material.slider.RangeSlider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaranix.postit.feature.ocr.OcrApprovalFragment
import com.quaranix.postit.feature.ocr.OcrOnboardingFragment
import com.quaranix.postit.idleUntil
import com.quaranix.postit.startedApp
import com.quaranix.postit.welcomeBoard
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.TextSizeRange
import crashreporting.CrashReporting
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Instant
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeveloperSettingsFragmentTest {

    class ScreenActivity : FragmentContainerActivity(DeveloperSettingsFragment::class.java)

    /** The app's component in engineering mode, which the developer menu needs; [settings] sets what else a test needs. */
    private fun engineeringMode(app: Application = startedApp(), settings: (Settings) -> Settings = { it }): AppComponent =
        ((app as GeneratedComponentManager<*>).generatedComponent() as AppComponent).also { component ->
            runBlocking { component.settingsRepositoryProvider.get().update { settings(it.copy(debug = Settings.Debug.default)) } }
        }

    /**
     * In engineering mode the developer menu stores its note debug info switch, opens the
     * feature flags and capture hints (ISO) screens, the OCR onboarding and the OCR approval, and its last row leaves engineering mode, which closes it. The stored
     * settings are read afresh each time: a collector that starts while a write lands can miss it.
     */
    @Test
    fun developerMenuTogglesOpensAndLeavesEngineeringMode() {
        val repository = engineeringMode(RuntimeEnvironment.getApplication()).settingsRepositoryProvider.get()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        fun stored() = runBlocking { repository.awaitCurrent() }

        activity.clickNode("Display Note Info")
        idleUntil { stored().debug?.isNoteDebugInfoEnabled == true }

        activity.clickNode("Show Feature Flags")
        idleUntil { activity.supportFragmentManager.fragments.any { it is FeatureFlagsDeveloperSettingsFragment } }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.clickNode("ISO Value")
        idleUntil { activity.supportFragmentManager.fragments.any { it is CaptureHintsSensitivitySettingsFragment } }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.clickNode("Show OCR Onboarding")
        idleUntil { activity.supportFragmentManager.fragments.any { it is OcrOnboardingFragment } }
        activity.onBackPressedDispatcher.onBackPressed()
        activity.clickNode("Show OCR Approval")
        idleUntil { activity.supportFragmentManager.fragments.single().childFragmentManager.fragments.any { it is OcrApprovalFragment } }

        activity.clickNode("Disable Engineering Mode")
        idleUntil { stored().debug == null && activity.isFinishing }
    }

    /** A reset row clears its one setting (here the OCR approval) and says so. */
    @Test
    fun resetRowClearsItsSetting() {
        val repository = engineeringMode { it.copy(isOcrApproved = true) }.settingsRepositoryProvider.get()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Reset OCR Approval")
        idleUntil { runBlocking { !repository.awaitCurrent().isOcrApproved } }
        assertEquals("OCR Approval Reset", ShadowToast.getTextOfLatestToast())
    }

    /** The maintenance row re-imports the welcome boards into the library and tells how long it took. */
    @Test
    fun reimportingWelcomeBoardsAddsThem() {
        val component = engineeringMode()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Re-import Welcome Boards")
        idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Imported welcome boards in") }
        assertTrue(component.databaseProvider.get().boardQueries.selectAll(true).executeAsList().isNotEmpty())
    }

    /** The maintenance row runs the resource cleaner: a note image no note uses is removed and the count told. */
    @Test
    fun cleaningUpUnusedImagesRemovesAnOrphan() {
        val component = engineeringMode()
        val orphan = component.imageStoreProvider.get().noteImageFile(NoteId(UUID.randomUUID()), ImageSize.FULL).apply { writeText("orphan") }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Cleanup Unused Images")
        idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().contains("images where removed in") }
        assertFalse(orphan.exists())
    }

    /** The maintenance row removes the OCR requests that no note's text came from, keeps the used one and tells how many. */
    @Test
    fun cleaningUpOcrRequestsRemovesTheUnusedOnes() {
        val component = engineeringMode()
        val queries = component.databaseProvider.get().noteQueries
        val (used, unused) = ClientId(UUID.randomUUID()) to ClientId(UUID.randomUUID())
        listOf(used, unused).forEach { queries.insertOcrRequest(it, Instant.EPOCH, "cloud", "app") }
        queries.insertNoteOcrInfo(app.geo.SyncId(UUID.randomUUID()), used, NoteId(UUID.randomUUID()), "Ship it", null, 0.9f)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Cleanup OCR Requests")
        idleUntil { ShadowToast.getTextOfLatestToast().orEmpty().contains("requests where removed in") }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 requests"))
        assertNotNull(queries.selectOcrRequest(used).executeAsOneOrNull())
        assertNull(queries.selectOcrRequest(unused).executeAsOneOrNull())
    }

    /** The maintenance row drops every note's recognised text and every OCR request. */
    @Test
    fun removingAllOcrTextEmptiesTheOcrTables() {
        val component = engineeringMode()
        val queries = component.databaseProvider.get().noteQueries
        val request = ClientId(UUID.randomUUID())
        queries.insertOcrRequest(request, Instant.EPOCH, "cloud", "app")
        queries.insertNoteOcrInfo(app.geo.SyncId(UUID.randomUUID()), request, NoteId(UUID.randomUUID()), "Ship it", null, 0.9f)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Remove all OCR text")
        idleUntil { queries.selectOcrRequest(request).executeAsOneOrNull() == null }
        assertEquals(0L, queries.database.executeQuery(null, "SELECT COUNT(*) FROM noteOcrInfo", { it.next(); QueryResult.Value(it.getLong(0)) }, 0).value)
    }

    /** The maintenance row gives every board a new drawing revision and drops its drawn thumbnail, to be drawn again. */
    @Test
    fun rebuildingThumbnailsRedrawsEachBoard() {
        val component = engineeringMode(RuntimeEnvironment.getApplication())
        val board = component.welcomeBoard()
        val images = component.imageRepositoryProvider.get()
        assertNotNull(runBlocking { images.loadThumbnail(board.uuid, board.thumbnailUuid) })
        fun drawings() = images.store.exportFile(FileTarget(board.uuid, Size(1, 1)), null).parentFile!!.list()!!
            .filter { it.startsWith("board-${board.uuid}-") }
        assertTrue(drawings().isNotEmpty())
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Rebuild Board Thumbnails")
        idleUntil { drawings().isEmpty() }
        assertNotEquals(board.thumbnailUuid, component.welcomeBoard().thumbnailUuid)
    }

    /** The maintenance row empties the image loader's memory and disk caches. */
    @Test
    fun clearingTheImageCacheEmptiesTheLoadersCaches() {
        val component = engineeringMode()
        val loader = component.imageLoaderProvider.get()
        loader.memoryCache!![MemoryCache.Key("avatar")] = MemoryCache.Value(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        loader.diskCache!!.openEditor("avatar")!!.apply { loader.diskCache!!.fileSystem.write(data) { writeUtf8("image") } }.commit()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Clear Image Cache")
        idleUntil { loader.memoryCache!!.size == 0 }
        assertNull(loader.diskCache!!.openSnapshot("avatar"))
    }

    /**
     * The debug logging row sends nothing until logs are collected, then mails the collected lines as
     * a text file that the export provider serves.
     */
    @Test
    fun sendingLogsByEmailAttachesTheCollectedLines() {
        engineeringMode()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Send logs by email")
        assertEquals("First enable logs collection to generate logs", ShadowToast.getTextOfLatestToast())

        activity.clickNode("Enable logs collection")
        idleUntil { CrashReporting.delegate!!.enabled }
        CrashReporting.delegate!!.log("Board", Log.WARN, "sync failed")
        activity.clickNode("Send logs by email")
        var intent: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_SENDTO, intent!!.action)
        val logs = intent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val text = runBlocking(Dispatchers.IO) { activity.contentResolver.openInputStream(logs)!!.reader().readText() }
        assertTrue(text.contains("W/Board sync failed"))
    }

    /**
     * The crash reporting rows: a crash report is recorded without crashing, a caught exception only
     * says so, and the crash row throws.
     */
    @Test
    fun crashReportingRowsReportCatchAndCrash() {
        engineeringMode()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()

        activity.clickNode("Send automatic crashlytics report")
        assertEquals("Crash report sent", ShadowToast.getTextOfLatestToast())
        assertEquals("User initiated crash report for debugging purposes",
            FirebaseCrashlytics.getInstance().recordedExceptions.last().first.message)

        activity.clickNode("Trigger Caught Exception")
        assertEquals("Exception caught", ShadowToast.getTextOfLatestToast())
        assertThrows(ConfigurationException::class.java) { activity.clickNode("Trigger Crash") }
    }

    /**
     * The note editor rows: a drawing technique is picked, the text size slider shows the stored sizes
     * in tenths of a millimetre, dragging its smallest thumb stores a new size and RESET the defaults.
     */
    @Test
    fun noteEditorRowsSetTechniqueAndTextSizes() {
        val repository = engineeringMode { it.copy(debug = it.debug!!.copy(noteEditorTextSize = TextSizeRange(2f, 5f, 20f))) }.settingsRepositoryProvider.get()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        // awaitCurrent waits out the repository's writes: the data store's own read while one lands can find its
        // file gone (replaced by delete, then rename) and give the defaults, which have no debug section.
        fun stored() = runBlocking { repository.awaitCurrent() }.debug!!

        activity.clickNode("Kochanek-Bartels Splines")
        idleUntil { stored().noteEditorDrawingTechnique == Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE }

        fun View.slider(): RangeSlider? = this as? RangeSlider ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).slider() } }
        val slider = activity.window.decorView.slider()!!
        assertEquals(listOf(20f, 50f, 200f), slider.values)
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0.03f, MotionEvent.ACTION_MOVE to 0.01f, MotionEvent.ACTION_UP to 0.01f).forEach { (action, at) ->
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, slider.width * at, slider.height / 2f, 0))
        }
        idleUntil { stored().noteEditorTextSize.minSize < 2f }

        activity.clickNode("RESET")
        idleUntil { stored().noteEditorTextSize == Settings.Debug.default.noteEditorTextSize }
    }

    /** The remote config row fetches and activates the remote config's values at once. */
    @Test
    fun refreshingRemoteConfigActivatesItsValues() {
        engineeringMode()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val file = File.createTempFile("remote-config", ".properties").apply { writeText("refreshedBy=developerMenu\n"); deleteOnExit() }
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, file.path)

        activity.clickNode("Refresh Remote Config")
        idleUntil { FirebaseRemoteConfig.getInstance().getString("refreshedBy") == "developerMenu" }
        System.clearProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY)
    }
}
