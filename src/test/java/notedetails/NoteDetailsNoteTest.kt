/*
 * Checks which text mode NoteDetailsNote chooses from a note's detected text, its digital text and
 * whether OCR is running, using a fixed group and notes that differ only in those two texts.
 */
package notedetails

import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import app.note.Group
import app.note.Note
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test

class NoteDetailsNoteTest {
    private val group = Group(
        ParcelableUuid2(UUID.randomUUID()), ItemId(UUID.randomUUID()), "Ideas", 1, 1, 0f, 0f,
        BoardGridMode.values().first(), null, emptyList(), null,
    )

    /**
     * The detected text goes into the sixteenth argument and the digital text into the eighteenth;
     * all other fields are fixed.
     */
    private fun note(detected: String?, digital: String?) = Note(
        SyncId(UUID.randomUUID()), null, 0, 0f, 0f, 1f, 1f, SizeClass.values().first(), 0, 0, 12f,
        NoteId(UUID.randomUUID()), false, DetectMode.values().first(), false, detected, null, digital, true, 1,
    )

    private fun mode(detected: String?, digital: String?, ocrInProgress: Boolean) =
        NoteDetailsNote(group, note(detected, digital), ocrInProgress).ocrState

    /** Which text area the details page shows, digital text first, then a running OCR. */
    @Test
    fun textModeFollowsTheNotesText() {
        // Digital text wins even while OCR runs.
        assertEquals(DisplayTextMode.SHOW_IMMUTABLE_DISPLAY_TEXT, mode("old", "typed", ocrInProgress = true))
        // With no digital text, a running OCR wins over old detected text.
        assertEquals(DisplayTextMode.OCR_IN_PROGRESS, mode("old", null, ocrInProgress = true))
        // Empty detected text is not null, so it counts as text to edit.
        assertEquals(DisplayTextMode.SHOW_EDITABLE_DISPLAY_TEXT, mode("", null, ocrInProgress = false))
        // No text at all and no OCR running: OCR still has to be done.
        assertEquals(DisplayTextMode.PERFORM_OCR, mode(null, null, ocrInProgress = false))
    }
}
