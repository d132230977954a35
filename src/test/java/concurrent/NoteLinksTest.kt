/*
 * Round-trips note links: each argument object is turned into a uri with toUri, parsed back, and
 * must equal the original.
 */
package concurrent

import android.net.Uri
import app.content.ParcelableUuid2
import app.geo.ItemId
import app.geo.SyncId
import app.navigation.AddNoteToBoard
import app.navigation.EditNote
import com.google.android.gms.internal.measurement.NoteLinkParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The note links that widgets and shortcuts send read back into the editor's arguments. */
@RunWith(RobolectricTestRunner::class)
class NoteLinksTest {
    /**
     * Fixed UUIDs keep the links the same on every run.
     */
    private val board = ItemId("0f8fad5b-d9cb-469f-a165-70867728950e")
    private val note = SyncId("7c9e6679-7425-40de-944b-e07fc1f90ae7")

    @Test
    fun linksReadBackIntoTheirArguments() {
        val edit = EditNote(board, note, true)
        // An edit link must read back through make into an equal EditNote.
        assertEquals(edit, make(edit.toUri()))
        val inBoard = AddNoteToBoard(board, null)
        assertEquals(inBoard, NoteLinkParser.parseCreateNote(inBoard.toUri()))
        // The group id must survive the round trip, just as the null group in inBoard does.
        val inGroup = AddNoteToBoard(board, ParcelableUuid2("9b2c1d4e-0000-4000-8000-000000000001"))
        assertEquals(inGroup, NoteLinkParser.parseCreateNote(inGroup.toUri()))
    }

    @Test
    fun aBoardLinkIsNoNoteLink() {
        // A post-it:/boards/ uri points at a board rather than a note, so make throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { make(Uri.parse("post-it:/boards/$board")) }
    }
}
