/*
 * Checks ArchiveOpener on three archives. The first is written by BoardArchiveWriter in the test.
 * The second is a hand-made zip whose metadata declares a newer major version. The third is the
 * bundled welcome board. Writing goes through an image renderer that writes no images and an
 * archive store that accepts every file without hashing, so only board data reaches the archive.
 * Each archive is opened with a TextFitter on the default typeface and a CloudSyncTracker given
 * false.
 */
package app.factory

import android.graphics.Color
import android.graphics.Typeface
import app.archive.importer.CloudSyncTracker
import app.geo.BoardGridMode
import app.geo.FolderId
import app.geo.ItemId
import app.geo.NoteId
import app.geo.ResourceId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TagId
import app.geo.TextAlignment
import archive.ArchiveStore
import archive.BoardArchiveWriter
import archive.ImageCopier
import archive.ImageRenderer
import archive.ZipWriter
import com.quaranix.postit.archiver.model.PostItArchiveJsonModel
import com.quaranix.postit.archiver.model.PostItArchiveModel
import com.quaranix.postit.archiver.reader.InvalidArchiveException
import okio.Buffer
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rennenix.TextFitter
import java.io.FileOutputStream
import java.time.Instant
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ArchiveOpenerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    // The app's image renderer and sync store are not under test: no images, every file written.
    private val noImages = object : ImageRenderer {
        // Each image hook returns at once, writing nothing and never calling onWritten.
        override fun writeCaptureImage(id: FolderId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) = Unit
        override fun writeNoteImage(id: NoteId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) = Unit
        override fun writeNoteEditImage(id: ResourceId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) = Unit
        override fun writeNoteEditDrawing(id: TagId, store: ArchiveStore, archive: ZipWriter, entryName: String, onWritten: (ImageCopier) -> Unit) = Unit
        override fun writePreviewImage(id: ItemId, store: ArchiveStore, archive: ZipWriter, onWritten: (ImageCopier) -> Unit) = Unit
        override fun writeThumbnailImage(id: ItemId, store: ArchiveStore, archive: ZipWriter, onWritten: (ImageCopier) -> Unit) = Unit
    }
    private val writeAll = object : ArchiveStore {
        // With hashing off, toCloudSyncBoardInfo is not expected to be called and throws if it is.
        override val isHashingFiles = false
        override fun addOrUpdateFile(fileName: String, hash: String?, data: Buffer) = true
        override fun toCloudSyncBoardInfo(): PostItArchiveModel.CloudSyncBoardInfo = error("not hashing")
    }

    @Test
    fun writtenBoardIsReadBack() {
        val text = PostItArchiveModel.Note.TextInfo("Welcome", 38.1f, 38.1f, 60f, 30f, 0f, 12f, true, Color.BLACK, TextAlignment.CENTER, "caveat")
        // The note's edit info has text but its images come from the renderer above, which writes
        // none.
        val note = PostItArchiveModel.Note(
            SyncId(UUID.randomUUID()), NoteId(UUID.randomUUID()), null, 0, 0, 0, 100f, 120f, 76.2f, 76.2f,
            SizeClass.SIZE_3X3, 0f, "none", Color.YELLOW, null, true, null, null,
            PostItArchiveModel.Note.EditInfo(ResourceId(UUID.randomUUID()), TagId(UUID.randomUUID()), null, text), null,
        )
        val group = PostItArchiveModel.Group("Ideas", null, 2, 1, 10f, 20f, BoardGridMode.GRID, null, listOf(note))
        val board = PostItArchiveModel.Board(ItemId(UUID.randomUUID()), "Welcome", Instant.ofEpochSecond(1_700_000_000), null, listOf(group), "caveat")
        val file = tmp.newFile("board.postit")

        // use closes the writer before the file is opened for reading.
        BoardArchiveWriter(file, noImages, "test", writeAll).use { it.writeBoard(board) }

        // Opened with false, unlike the welcome test's true, and the result must equal the written
        // board field by field, ids included.
        val read = ArchiveOpener.open(file, false, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false)).use { it.readBoard() }
        assertEquals(board, read)
    }

    @Test
    fun archiveOfANewerMajorVersionIsTooNew() {
        val file = tmp.newFile("new.postit")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(ZipEntry("metadata"))
            // A zip with only a metadata entry, declaring major version 8, one sheet id and no
            // captures or note contents.
            zip.write("""{"version":{"major":8,"minor":0},"captureUUIDs":[],"sheetUUIDs":["${UUID.randomUUID()}"],"noteContentUUIDs":[]}""".toByteArray())
            zip.closeEntry()
        }

        // open itself throws, before any board is read.
        assertThrows(InvalidArchiveException.ArchiveTooNew::class.java) {
            ArchiveOpener.open(file, false, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false))
        }
    }

    @Test
    fun welcomeAssetOpensWithFreshIdsAndItsNoteImages() {
        // The bundled welcome board (src/main/assets), read as its import reads it.
        val asset = tmp.newFile("welcome.postit").also { file ->
            RuntimeEnvironment.getApplication().assets.open("android-welcome.postit").use { input -> file.outputStream().use { input.copyTo(it) } }
        }

        // Opened with true, so the board gets fresh ids.
        ArchiveOpener.open(asset, true, TextFitter(Typeface.DEFAULT), CloudSyncTracker(false)).use { archive ->
            val board = archive.readBoard()
            val notes = board.groups.single().notes
            assertEquals("Welcome", board.name)
            // The fresh board id is not among the archive's sheet ids.
            assertEquals(false, archive.reader.metadata.sheetUUIDs.contains(board.uuid))
            notes.forEach { note ->
                val jpeg = archive.contentFlow(note.contentUuid).buffer().use { it.readByteArray(2) }
                // 0xFF 0xD8 is the JPEG start-of-image marker, so each note's picture is present
                // as a JPEG.
                assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.toList())
            }
        }
    }
}
