/*
 * Exercises the archive importer against a real SQLite database built from the app schema. One
 * test imports the bundled welcome board and checks its rows and note images. The other feeds in a
 * hand-built archive whose metadata claims a newer major version, and expects a refusal with
 * nothing stored.
 */
package app.archive.importer

import com.quaranix.postit.startedApp
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.enhance.data.ImageSize
import app.geo.ItemId
import app.geo.NoteId
import app.imaging.ImageStore
import app.persistence.Database
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver
import importresult.ArchiveTooNew
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelcomeBoardImporterImplTest {
    private val context: Context = startedApp()
    /**
     * Each test instance gets a fresh driver and database; the driver is closed after each test.
     */
    private val driver = DroppableAndroidSqliteDriver(context, AndroidSqliteDriver.Callback(Database.Schema)) {}
    private val database = Database(driver)

    @After
    fun close() = driver.close()

    @Test
    fun welcomeAssetPutsItsBoardAndNotesInTheDatabase() = runBlocking {
        val imageStore = ImageStore(context)
        WelcomeBoardImporterImpl(context, database, imageStore).importWelcomeBoards(true)

        val board = database.boardQueries.selectAll(false).executeAsList().single()
        assertEquals("welcome.postit", board.welcomeBoardID)
        assertEquals(3, database.noteQueries.selectUuidsByBoardUuids(listOf(board.uuid)).executeAsList().size)
        // Each stored content UUID must have a non-empty full-size image file, so the images are
        // written along with the rows.
        database.noteQueries.selectAllContentUuids().executeAsList().also { assertEquals(3, it.size) }.forEach {
            assertTrue(imageStore.noteImageFile(NoteId(it), ImageSize.FULL).length() > 0)
        }
    }

    @Test
    fun archiveOfANewerMajorVersionIsRefused() = runBlocking {
        val file = File.createTempFile("new", ".postit", context.cacheDir)
        // The zip holds only a metadata entry, which declares major version 99 and one sheet UUID.
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("metadata"))
            it.write("""{"version":{"major":99,"minor":0},"captureUUIDs":[],"sheetUUIDs":["FD948AF6-5B69-435A-9EFC-C4FCE0BD81EA"],"noteContentUUIDs":[],"noteEditImageUUIDs":[],"noteEditDrawingImageUUIDs":[],"titleNoteContentUUIDs":[],"ocrRequestUUIDs":[],"creator":"com.quaranix.postit"}""".toByteArray())
        }
        val uuid = ItemId(UUID.randomUUID())

        // The last two arguments are keepNotes and validateBoard, as the importer interface names
        // them. The refusal carries the requested board UUID.
        assertEquals(ArchiveTooNew(uuid), WelcomeBoardImporterImpl(context, database, ImageStore(context)).import(file, uuid, true, false))
        assertTrue(database.boardQueries.selectAll(false).executeAsList().isEmpty())
    }
}
