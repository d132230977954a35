/*
 * Renders board thumbnails through the image repository and checks their pixels. The thumbnail
 * size must come from dimension resources. Notes must show as opaque pixels on a transparent
 * background, and the thumbnail must be drawn again when notes join or leave the board. Boards
 * come from the welcomeBoard helper or the note repository, and opaque pixels are counted after
 * reading the bitmap back with getPixels.
 */
package app.sync

import com.quaranix.postit.welcomeBoard
import android.graphics.Color
import app.content.ParcelableUuid2
import app.di.AppComponent
import app.geo.ResourceId
import app.geo.SizeClass
import app.geo.SyncId
import app.geo.TagId
import app.note.NoteEditInfo
import java.util.UUID
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardRendererTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as PostItApplication).generatedComponent() as AppComponent

    /** A board's thumbnail is the board drawn by the renderer at the thumbnail size: its notes on a clear background. */
    @Test
    fun thumbnailShowsTheBoardsNotes() {
        val board = component.welcomeBoard()

        // The `!!` fails the test if no thumbnail is produced for the board.
        val thumbnail = runBlocking { component.imageRepositoryProvider.get().loadThumbnail(board.uuid, board.thumbnailUuid) }!!

        val resources = app.resources
        assertEquals(resources.getDimensionPixelSize(R.dimen.board_thumbnail_width), thumbnail.width)
        assertEquals(resources.getDimensionPixelSize(R.dimen.board_thumbnail_height), thumbnail.height)
        // Copies every pixel row by row, with the stride equal to the width, into one array.
        val pixels = IntArray(thumbnail.width * thumbnail.height).also { thumbnail.getPixels(it, 0, thumbnail.width, 0, 0, thumbnail.width, thumbnail.height) }
        // There must be at least one fully opaque pixel from a note and at least one fully
        // transparent pixel from the background.
        assertTrue(pixels.any { Color.alpha(it) == 255 })
        assertTrue(pixels.any { it == Color.TRANSPARENT })
    }

    /** A board's saved thumbnail is dropped when the board changes: an empty board's, once another board's notes join it, shows them. */
    @Test
    fun thumbnailIsDrawnAgainWhenTheBoardChanges() {
        val welcome = component.welcomeBoard()
        val images = component.imageRepositoryProvider.get()
        val board = runBlocking { component.noteRepositoryProvider.get().createBoard() }
        // The new board's thumbnail id is read from its row, since createBoard returns only the
        // board's id.
        val thumbnailUuid = component.databaseProvider.get().boardQueries.selectAll(true).executeAsList().single { it.uuid == board }.thumbnailUuid
        // Loads the thumbnail afresh and counts the pixels whose alpha is 255.
        fun opaquePixels() = runBlocking { images.loadThumbnail(board, thumbnailUuid) }!!
            .let { bitmap -> IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) } }
            .count { Color.alpha(it) == 255 }
        // A board with no notes must give a thumbnail with no opaque pixels.
        assertEquals(0, opaquePixels())

        // After updateSharing is given the welcome board's id, the thumbnail must be drawn again
        // and now show opaque pixels.
        runBlocking { component.boardOperationsProvider.get().updateSharing(board, setOf(welcome.uuid)) }

        assertTrue(opaquePixels() > 0)
    }

    /** The board's own edits, and a note the editor adds, draw its thumbnail again. */
    @Test
    fun thumbnailFollowsTheBoardsEditsAndAddedNotes() {
        val board = component.welcomeBoard()
        val database = component.databaseProvider.get()
        val repository = component.noteRepositoryProvider.get()
        val images = component.imageRepositoryProvider.get()
        fun opaquePixels() = runBlocking { images.loadThumbnail(board.uuid, board.thumbnailUuid) }!!
            .let { bitmap -> IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) } }
            .count { Color.alpha(it) == 255 }
        assertTrue(opaquePixels() > 0)
        // The first note's content image id is kept so the note added later can reuse an image
        // that already exists.
        val image = database.noteDao.selectNotesForBoard(board.uuid).executeAsList().first().contentImageUuid

        // Deleting every group on the board removes its notes, so the redrawn thumbnail must be
        // blank.
        runBlocking { database.groupDao.selectByBoard(board.uuid).executeAsList().forEach { repository.deleteGroup(board.uuid, it.uuid) } }
        assertEquals(0, opaquePixels())

        val edit = NoteEditInfo(Color.YELLOW, TagId(UUID.randomUUID()), ResourceId(UUID.randomUUID()), null)
        // The note added with a new group id, a new sync id and the saved image must make the
        // thumbnail show opaque pixels again.
        runBlocking { repository.addNoteDetails(board.uuid, ParcelableUuid2(UUID.randomUUID()), SyncId(UUID.randomUUID()), SizeClass.SIZE_3X3, image, edit) }
        assertTrue(opaquePixels() > 0)
    }
}
