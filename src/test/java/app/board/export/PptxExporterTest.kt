/*
 * Writes a small board with one group of two notes and one capture to a PPTX stream. It then
 * unzips the result and checks the slide XML, the media files and the presentation's slide list.
 * Fake image writers put short text in place of JPEG bytes, so each media entry can be matched to
 * its source.
 */
package app.board.export

import app.board.layout.Bounds
import app.board.state.BoardState
import app.content.NoteColor
import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(org.robolectric.RobolectricTestRunner::class)
class PptxExporterTest {

    @Test
    fun boardExportedToPptxReadsBack() = runBlocking {
        // sortedSetOf requires PptxNote to be Comparable. The second note is turned by a quarter
        // turn in radians.
        val notes = sortedSetOf(
            PptxNote(NoteId(UUID.randomUUID()), "Ideas", 0, Bounds(0f, 0f, 100f, 100f), 0f),
            PptxNote(NoteId(UUID.randomUUID()), "Ideas", 1, Bounds(110f, 0f, 210f, 100f), (Math.PI / 2).toFloat()),
        )
        val group = PptxGroup("Ideas", ParcelableUuid2(UUID.randomUUID()), 0, notes, Bounds(0f, 0f, 210f, 100f), NoteColor.CHARCOAL.colorInt)
        val capture = PptxCapture(FolderId(UUID.randomUUID()), Instant.EPOCH, 300, 400, 6, "Berlin")
        // The ampersand in the title checks XML escaping on the slides.
        val state = BoardState(
            PptxBoard("Plan & Do", Instant.EPOCH, Bounds(0f, 0f, 400f, 200f)), sortedSetOf(capture), listOf(group),
            { n, sink -> sink.writeUtf8("note${n.groupIndex}") }, { _, sink -> sink.writeUtf8("capture") },
        )

        val out = ByteArrayOutputStream()
        PptxExporter.INSTANCE.writePptx(RuntimeEnvironment.getApplication(), out, state)

        val entries = LinkedHashMap<String, String>()
        // Every entry is decoded as text, which works because the fake images are plain strings.
        ZipInputStream(ByteArrayInputStream(out.toByteArray())).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                entries[entry.name] = zip.readBytes().decodeToString()
            }
        }
        assertTrue(entries.containsKey("ppt/theme/theme1.xml"))
        val slide = entries.getValue("ppt/slides/slide1.xml")
        assertTrue(slide.contains("<a:t>Plan &amp; Do</a:t>"))
        assertTrue(slide.contains("<a:t>2 notes</a:t>"))
        // A dark group colour gets white title text; the turned note is rotated by 90 degrees.
        assertTrue(slide.contains("<a:srgbClr val=\"3c3c3c\"/>"))
        assertTrue(slide.contains("<a:srgbClr val=\"ffffff\"/>"))
        // Rotation is in 60000ths of a degree: 90 × 60000 = 5400000.
        assertTrue(slide.contains("rot=\"5400000\""))
        assertTrue(entries.getValue("ppt/slides/slide2.xml").contains("<a:t>Captures of Plan &amp; Do</a:t>"))
        // The writer receives the note with group index 1, so its media entry holds note1.
        assertEquals("note1", entries["ppt/media/slide1group0note1.jpg"])
        assertEquals("capture", entries["ppt/media/capture0.jpg"])
        // The second slide must be listed in the presentation by its relationship id.
        assertTrue(entries.getValue("ppt/presentation.xml").contains("r:id=\"slide2\""))
    }
}
