/*
 * Checks that navigation destinations become post-it: URIs whose path segments and query name the
 * board, note and origin. It also checks that a ShowBoardDestination comes back equal after a
 * Parcel round trip.
 */
package app.navigation

import android.os.Parcel
import app.geo.ItemId
import app.geo.SyncId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationUriTest {
    /**
     * Fixed ids let the expected URI strings be written literally.
     */
    private val board = ItemId("0f8fad5b-d9cb-469f-a165-70867728950e")
    private val note = SyncId("7c9e6679-7425-40de-944b-e07fc1f90ae7")

    @Test
    fun noteLinkNamesBoardNoteAndOrigin() {
        val destination = ShowBoardDestination(board, note, InitiatedFrom.WIDGET)
        val uri = destination.toUri()
        assertEquals("post-it", uri.scheme)
        assertEquals(listOf("boards", board.toString(), "notes", note.toString()), uri.pathSegments)
        assertEquals("WIDGET", uri.getQueryParameter("initiated-from"))

        val parcel = Parcel.obtain()
        destination.writeToParcel(parcel, 0)
        // The parcel is rewound to position 0 so createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0)
        assertEquals(destination, ShowBoardDestination.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun newNoteLinkAsksForFavoriteOnlyWhenSet() {
        // The favorite query appears only for true; AddNoteToBoard with a null second argument
        // gives just the board's notes path.
        assertEquals("post-it:/notes?favorite=true", CreateNote(true).toUri().toString())
        assertEquals("post-it:/notes", CreateNote(false).toUri().toString())
        assertEquals("post-it:/boards/$board/notes", AddNoteToBoard(board, null).toUri().toString())
    }
}
