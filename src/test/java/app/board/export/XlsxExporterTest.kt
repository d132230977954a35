/*
 * Writes boards to an XLSX stream and reads the zip back to check shared strings, sheet cells,
 * media files and drawings. The first test covers a note without text, XML escaping and a capture.
 * The second checks that pictures sharing a row get distinct shape ids. Image writers store short
 * text instead of JPEG bytes, so media entries can be matched to notes.
 */
package app.board.export

import android.util.Size
import androidx.lifecycle.ExportedBoard
import org.robolectric.RuntimeEnvironment
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.NoteSize
import java.io.ByteArrayOutputStream
import java.io.ByteArrayInputStream
import java.time.Instant
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XlsxExporterTest {

    /**
     * The text may be null; index is the note's position inside its group.
     */
    private fun note(text: String?, index: Int) =
        Note(NoteId(UUID.randomUUID()), "Ideas", text, index, 0f, NoteSize(1f, 1f))

    @Test
    fun boardExportedToXlsxReadsBack() = runBlocking {
        val first = note("Buy milk & eggs", 0)
        val second = note(null, 1)
        val groups = listOf(
            Group("Ideas", ParcelableUuid2(UUID.randomUUID()), 0, listOf(first, second)),
            Group("Done", ParcelableUuid2(UUID.randomUUID()), 1, listOf(note("Ship it", 0))),
        )
        val capture = Capture(FolderId(UUID.randomUUID()), Instant.EPOCH, 1, Size(4, 3))
        val board = ExportedBoard(
            Board("Plan", "Today", setOf("Berlin")), groups.flatMap { it.notes }, listOf(capture), groups,
            { n, sink -> sink.writeUtf8("note:${n.text}") }, { _, sink -> sink.writeUtf8("capture") },
        )

        val out = ByteArrayOutputStream()
        // The entries are read only after use has closed the exporter.
        XlsxExporter(RuntimeEnvironment.getApplication(), out).use { it.writeWorkbook(board) }

        val entries = LinkedHashMap<String, String>()
        ZipInputStream(ByteArrayInputStream(out.toByteArray())).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                entries[entry.name] = zip.readBytes().decodeToString()
            }
        }
        assertTrue(entries.containsKey("xl/styles.xml"))
        val strings = entries.getValue("xl/sharedStrings.xml")
        assertTrue(strings.contains("<t>Buy milk &amp; eggs</t>"))
        assertTrue(strings.contains("<t>Ship it</t>"))
        // The note without text gets no cell; the two texts sit in the odd columns of their groups.
        val sheet = entries.getValue("xl/worksheets/sheet1.xml")
        assertTrue(sheet.contains("<c r=\"B4\""))
        assertTrue(sheet.contains("<c r=\"D4\""))
        // Row 5 has a custom height of 180 and no cells.
        assertTrue(sheet.contains("<row r=\"5\" spans=\"1:7\" ht=\"180\" customHeight=\"1\"/>"))
        // The note without text still gets a picture, even though it gets no cell.
        assertEquals("note:null", entries["xl/media/note1.jpg"])
        assertEquals("capture", entries["xl/media/capture0.jpg"])
        assertTrue(entries.getValue("xl/drawings/drawing1.xml").contains("r:embed=\"2note\""))
        // Capture pictures are referenced from the second drawing's relationships.
        assertTrue(entries.getValue("xl/drawings/_rels/drawing2.xml.rels").contains("../media/capture0.jpg"))
    }

    /** The first notes of two groups share a row; each picture of the drawing keeps its own id. */
    @Test
    fun notesInOneRowOfTwoGroupsHaveTheirOwnPictureIds() = runBlocking {
        val groups = listOf(
            Group("Ideas", ParcelableUuid2(UUID.randomUUID()), 0, listOf(note("Buy milk", 0))),
            Group("Done", ParcelableUuid2(UUID.randomUUID()), 1, listOf(note("Ship it", 0))),
        )
        val board = ExportedBoard(Board("Plan", "Today", emptySet()), groups.flatMap { it.notes }, emptyList(), groups,
            { _, sink -> sink.writeUtf8("note") }, { _, sink -> sink.writeUtf8("capture") })

        val out = ByteArrayOutputStream()
        XlsxExporter(RuntimeEnvironment.getApplication(), out).use { it.writeWorkbook(board) }

        // Skips entries until the first drawing, then reads that entry's bytes from the stream's
        // current position. first throws if the entry is missing.
        val drawing = ZipInputStream(ByteArrayInputStream(out.toByteArray())).use { zip ->
            generateSequence { zip.nextEntry }.first { it.name == "xl/drawings/drawing1.xml" }
            zip.readBytes().decodeToString()
        }
        val ids = Regex("<xdr:cNvPr id=\"(\\d+)\"").findAll(drawing).map { it.groupValues[1] }.toList()
        // Three shapes are expected in the first drawing, each with its own cNvPr id.
        assertEquals(3, ids.size)
        // Any repeated id would make the distinct list shorter than the original.
        assertEquals(ids.distinct(), ids)
    }
}
