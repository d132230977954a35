/*
 * Checks that every kind of export target survives a round trip through its content URI, and that
 * malformed or unrecognised URIs parse to null.
 */
package app.board

import android.net.Uri
import app.board.export.FileType
import app.board.export.ViewMode
import app.geo.ClientId
import app.geo.FolderId
import app.geo.ItemId
import app.geo.SyncId
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExportUrisTest {

    @Test
    fun everyExportItemReadsBackFromItsUri() {
        val items = listOf(
            BoardExport(ItemId(UUID.randomUUID()), "Plan: Q1", ViewMode.EXCEL),
            CaptureExport(FolderId(UUID.randomUUID())),
            NoteExport(SyncId(UUID.randomUUID()), UUID.randomUUID()),
            OcrRequestsExport(ItemId(UUID.randomUUID()), "Plan", UUID.randomUUID()),
            OcrDebugImageExport(ClientId(UUID.randomUUID()), UUID.randomUUID()),
            TemporaryFileExport("tmp-1", "Plan", FileType.PDF, "Plan"),
        )
        // Equality after parsing shows that each URI keeps every field, including names with
        // spaces and colons.
        for (item in items) {
            assertEquals(item, parseExportTarget(item.toUri()))
        }
        // The colon becomes an underscore, and the EXCEL view mode gives the .xlsx extension.
        assertEquals("Plan_ Q1.xlsx", items[0].fileName())
    }

    @Test
    fun malformedOrUnknownUrisGiveNull() {
        assertNull(parseExportTarget(Uri.parse("content://export.notes.example/boards/not-a-uuid?name=a&format=PDF&version=${UUID.randomUUID()}")))
        // A well-formed board URI whose format is not a recognised file type also yields null.
        assertNull(parseExportTarget(Uri.parse("content://export.notes.example/boards/${UUID.randomUUID()}?name=a&format=HTML&version=${UUID.randomUUID()}")))
        assertNull(parseExportTarget(Uri.parse("content://export.notes.example/unknown/1")))
    }
}
