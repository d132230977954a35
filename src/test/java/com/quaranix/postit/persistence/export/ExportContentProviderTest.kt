package com.quaranix.postit.persistence.export

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.OpenableColumns
import app.board.NoteExport
import app.board.TemporaryFileExport
import app.board.export.FileType
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.enhance.data.ImageSize
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.SyncState
import com.quaranix.postit.PostItApplication
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportContentProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val component = (context as PostItApplication).generatedComponent() as AppComponent

    // Other apps reach the provider on binder threads; its file work refuses the main thread.
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun sharedFileIsServedWithItsNameAndType() {
        val file = offMain { component.tempFileManagerProvider.get().createTempFile("debug", ".txt").apply { writeText("log") } }
        val uri = TemporaryFileExport(file.name, "Debug info", FileType.TXT, "debug-info").toUri()

        assertEquals("log", offMain { context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() } })
        assertEquals(FileType.TXT.mime.toString(), context.contentResolver.getType(uri))
        context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            cursor.moveToFirst()
            assertEquals("debug-info.txt", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
        }
    }

    @Test
    fun noteTurnedOnTheBoardIsSharedUpright() {
        val database = component.databaseProvider.get()
        val board = ItemId(UUID.randomUUID())
        database.boardQueries.insertBoard(board, ParcelableUuid2(UUID.randomUUID()), "Retro", Instant.EPOCH, null, false,
            null, null, SyncState.NONE, null, null, null, null, null, null)
        val group = ParcelableUuid2(UUID.randomUUID())
        database.groupDao.insertGroup(group, "Ideas", 300, 200, 10f, 20f, BoardGridMode.GRID, board, null)
        fun note(rotation: Float) = SyncId(UUID.randomUUID()).also {
            val image = NoteId(UUID.randomUUID())
            component.imageStoreProvider.get().noteImageFile(image, ImageSize.FULL).outputStream().use {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            database.noteDao.insertNote(it, null, 0, 1f, 2f, 3f, 4f, SizeClass.entries.last(), 0, 1, rotation,
                Quadrilateral(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f), false, null, image,
                DetectMode.GEOMETRIC_ONLY, null, null, group, null, null)
        }
        fun read(note: SyncId) = offMain { context.contentResolver.openInputStream(NoteExport(note, UUID.randomUUID()).toUri())!!.use { it.readBytes() } }

        // A quarter turn (1.55 rad snaps to 90 degrees) is rendered into a new JPEG, on its side.
        val turned = read(note(1.55f)).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(listOf(20, 40), listOf(turned.width, turned.height))
        // A note lying straight is served as stored.
        val straight = note(0.1f)
        val image = database.noteDao.queryByUuid(straight).executeAsOne().contentImageUuid
        assertArrayEquals(component.imageStoreProvider.get().noteImageFile(image, ImageSize.FULL).readBytes(), read(straight))
    }
}
