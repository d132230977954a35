/*
 * Builds an XLSX workbook as a zip archive on the given output stream. writeWorkbook first copies
 * every entry of the bundled base archive unchanged. writeTail then fills raw XML templates with
 * board data for the document properties, two worksheets, two drawings, their relationship parts,
 * content types, workbook and shared strings, and writeImages appends one image entry per note and
 * per capture. All text cells refer to ids handed out by the single sharedStrings table, so
 * sharedStrings.xml is written only after every worksheet has taken its ids. close must be called
 * to finish the archive.
 */
package app.board.export

import android.content.Context
import androidx.lifecycle.ExportedBoard
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.R
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import s5.SharedStrings
import java.io.Closeable
import java.time.Instant
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.roundToInt

/**
 * This class generates XLSX output by writing a compressed (zipped) Open XML file.
 * The `xlsxbase.zip` resource contains the static resources that are only copied
 * into the output file. A number of templates contain additional elements
 * that are generated dynamically.
 */
class XlsxExporter(private val context: Context, outputStream: java.io.OutputStream) : Closeable {
    /**
     * Every entry, copied or generated, goes into this one stream, so entries are written strictly
     * one after another.
     */
    private val zipStream = ZipOutputStream(outputStream)
    /**
     * Collects every cell text of both sheets; the ids it returns are the <v> values of t="s"
     * cells and also fix the order of sharedStrings.xml.
     */
    private val sharedStrings = SharedStrings(12)
    /**
     * Names of the entries copied from the base archive, used to reject a name that appears there
     * twice.
     */
    private val writtenEntries = mutableSetOf<String>()

    override fun close() {
        // Closing the zip stream writes the archive's central directory; without it the output is
        // not a readable XLSX.
        zipStream.close()
    }

    /**
     * Wraps the current entry in a buffered okio sink for block. The sink is flushed but never
     * closed, because closing a sink over the zip stream would close the whole archive. The flush
     * must come before closeEntry so buffered bytes land in this entry, and the entry is closed
     * even when block throws.
     */
    private inline fun ZipOutputStream.writeEntry(name: String, block: BufferedSink.() -> Unit) {
        putNextEntry(ZipEntry(name))

        val sink = sink().buffer()
        try {
            block(sink)
        } finally {
            sink.flush()
            closeEntry()
        }
    }

    /**
     * Write the whole workbook including images.
     *
     * First, the static entries are copied from the base archive bundled as a raw resource.
     * Then the templates are filled and written, and finally the note and capture images
     * are appended.
     */
    suspend fun writeWorkbook(worker: ExportedBoard) {
        // The raw resource is read through an okio buffer; ZipInputStream then walks the base
        // archive entry by entry.
        val xlsxTemplate = context.resources.openRawResource(R.raw.xlsxbase).source().buffer().inputStream()
        // Copy files from the raw zip archive
        ZipInputStream(xlsxTemplate).use { rawStream ->
            while (true) {
                // nextEntry returns null after the last entry, which ends the copy.
                val entry = rawStream.nextEntry ?: break

                val units = entry.name
                // add returns false for a name already seen, so a duplicate in the base archive
                // fails here with a clear message.
                if (!writtenEntries.add(units)) {
                    throw IllegalStateException("Entry ${entry.name} was written twice")
                }
                // The copy keeps the name and other metadata of the source entry; a stale
                // compressed size would make closeEntry fail once the data is recompressed.
                val newEntry = ZipEntry(entry).apply {
                    // the compressed size is determined again while writing
                    compressedSize = -1
                }
                zipStream.putNextEntry(newEntry)
                // ZipInputStream reads stop at the end of the current entry, so readAll drains
                // exactly this entry even though a new buffer is made each time.
                rawStream.source().buffer().readAll(zipStream.sink())
                zipStream.closeEntry()

                rawStream.closeEntry()
            }
        }

        // The generated entries follow the copied ones; ZipOutputStream rejects a name that is
        // already present, so no generated name may also occur in the base archive.
        writeTail(worker)
    }

    private suspend fun writeTail(worker: ExportedBoard) {
        val board = worker.board
        val notes = worker.notes
        val captures = worker.captures
        val groups = worker.groups

        // app.xml
        zipStream.writeEntry("docProps/app.xml") {
            // Sheet names for the app properties, in the same order as the sheets in workbook.xml:
            // the board name, then the captures label.
            val template = """
                    |        <vt:lpstr>${board.name.escapeXml()}</vt:lpstr>
                    |        <vt:lpstr>${context.getString(R.string.export_original_captures_label)}</vt:lpstr>
                    """.trimMargin()
            val replacements = mapOf(
                "SHEET_COUNT" to 2.toString(),
                "RAW_SHEET_NAMES" to template
            )
            writeUtf8(loadTemplate(context, R.raw.xlsx_app_template, replacements))
        }

        // core.xml
        zipStream.writeEntry("docProps/core.xml") {
            // Instant.toString gives ISO-8601 text in UTC, ending in Z.
            val dateStr = Instant.now().toString()
            writeUtf8(loadTemplate(context, R.raw.xlsx_core_template, mapOf("NOW" to dateStr)))
        }

        // Shared string ids of the header cells
        val disclaimerTxt = context.getString(R.string.export_trademark_hint)
        val disclaimerId = sharedStrings.indexOf(disclaimerTxt)
        val board_name_strings = board.name
        val boardName = sharedStrings.indexOf(board_name_strings)
        // Board date on the first line and the locations on the second, joined by a bullet
        // separator.
        val descriptionTxt = String.format(Locale.ROOT, "%s\n%s", board.creationDateString, board.locationStrings.joinToString("  •  "))
        val description = sharedStrings.indexOf(descriptionTxt)
        // The plural form is chosen by notes.size, which is also the format argument.
        val notecountTxt = context.resources.getQuantityString(R.plurals.export_noteCount_label, notes.size, notes.size)
        val notecountId = sharedStrings.indexOf(notecountTxt)

        // The annotation label is looked up once and reused in the header of every group.
        val annotationId = sharedStrings.indexOf(context.getString(R.string.export_annotation_label))

        // Build raw worksheet "rows" element.
        // The rows are generated first, so the final row count is known for the template.

        val data = StringBuilder("<row r=\"3\" spans=\"1:7\" ht=\"30\" customHeight=\"1\">\n")
        for ((gIdx, group) in groups.withIndex()) {
            // category title
            val categoryStringId = sharedStrings.indexOf(group.name)

            // Each group owns two neighbouring columns. With gIdx 1 the title goes into
            // columnName(2) with style 2, and the annotation label goes into columnName(3), both
            // in row 3.
            val cat1 = UiUtils.columnName(gIdx * 2) + "3"
            data.append("    <c r=\"$cat1\" s=\"2\" t=\"s\"><v>$categoryStringId</v></c>\n")
            val cat2 = UiUtils.columnName(gIdx * 2 + 1) + "3"
            data.append("    <c r=\"$cat2\" s=\"1\" t=\"s\"><v>$annotationId</v></c>\n")
        }
        data.append("</row>\n")

        // one row per note position, as many as the largest group has notes
        val tallestGroup = groups.maxByOrNull { it.notes.size }?.notes?.size ?: 0

        // shared strings for every note with a text, in order
        var row = 3
        // Example: groups with 3 and 1 notes give tallestGroup 3 and rows 4, 5 and 6; the second
        // group fills only row 4.
        for (groupRow in 0 until tallestGroup) {
            // Rows are one-based
            row++

            data.append("<row r=\"$row\" spans=\"1:7\" ht=\"180\" customHeight=\"1\"")
            // append row end if something was written
            val rowEndPos = data.length

            for ((gIdx, group) in groups.withIndex()) {
                // if there are any notes left in the group, write another cell
                if (groupRow < group.notes.size) {
                    val note = group.notes[groupRow]
                    val noteText = note.text
                    // A note without text gets no cell, though its picture is still placed in
                    // drawing1.
                    if (noteText != null) {
                        if (data.length == rowEndPos) {
                            // first cell of this row: close the row's start tag
                            data.append(">\n")
                        }
                        val noteStringId = sharedStrings.indexOf(noteText)
                        // The text sits in the group's second column, beside the picture anchored
                        // in the first.
                        val col = UiUtils.columnName(gIdx * 2 + 1)
                        data.appendLine("""    <c r="$col$row" s="1" t="s"><v>$noteStringId</v></c>""")
                    }
                }
            }

            // close `row` element either way:
            if (data.length == rowEndPos) {
                // A row without text cells is self-closed, since its start tag was left open.
                data.append("/>\n")
            } else {
                data.append("</row>\n")
            }
        }

        // Blank last row
        row++
        val disclaimerById = sharedStrings.indexOf(" ")
        // The row after the last note row holds a single space. In the example above this is row
        // 7, which also becomes MAX_ROW; with no groups it is row 4.
        data.append("""
            <row r="$row" spans="1:1" ht="19">
                <c r="A$row" t="s">
                    <v>$disclaimerById</v>
                </c>
            </row>
            
         """.trimIndent())


        // worksheets/sheet1.xml
        zipStream.writeEntry("xl/worksheets/sheet1.xml") {
            // All header and note ids already exist at this point, so sharedStrings.xml can list
            // them later. The rows are indented to sit inside the template.
            val replacements = mapOf(
                "MAX_ROW" to row.toString(),
                "SHARED_STRING_ID_BOARD_NAME" to boardName.toString(),
                "SHARED_STRING_ID_NUM_NOTES" to notecountId.toString(),
                "SHARED_STRING_ID_DATE" to description.toString(),
                "SHARED_STRING_ID_TRADEMARK" to disclaimerId.toString(),
                "RAW_ROWS" to data.toString().replaceIndent("        ")
            )
            val template = loadTemplate(context, R.raw.xlsx_worksheet_notes_template, replacements)
            writeUtf8(template)
        }


        // worksheets/sheet2.xml
        zipStream.writeEntry("xl/worksheets/sheet2.xml") {
            // The captures label is interned here, still ahead of sharedStrings.xml.
            val origCaptionsById = sharedStrings.indexOf(context.getString(R.string.export_original_captures_label))

            val captureRows = StringBuilder()
            captureRows.append("<row r=\"1\" spans=\"1:1\" ht=\"40\" customHeight=\"1\"><c r=\"A1\" s=\"1\" t=\"s\"><v>$origCaptionsById</v></c></row>")
            // Each capture gets an empty tall row r = c + 2 that only its picture fills; 2
            // captures give rows 1 to 3 and ROW_COUNT 3.
            captures.indices.forEach { c ->
                captureRows.append('\n')
                val captureRowIndex = c + 2
                captureRows.append("<row r=\"$captureRowIndex\" spans=\"1:1\" ht=\"230\" customHeight=\"1\" />")
            }


            val replacements = mapOf(
                "RAW_ROWS" to captureRows.toString().replaceIndent("            "),
                "ROW_COUNT" to (captures.size + 1).toString()
            )
            val template = loadTemplate(context, R.raw.xlsx_worksheet_captures_template, replacements)

            writeUtf8(template)
        }


        // drawings/drawing1.xml
        zipStream.writeEntry("xl/drawings/drawing1.xml") {
            val coverDescription = context.getString(R.string.export_logo_description)
            // Notes are numbered in group order across all groups. That running index forms the
            // ${idx}note relationship id, and writeImages uses the same order for the image file
            // names.
            val drawings = groups
                .asSequence()
                .flatMapIndexed { gIdx, group -> group.notes.asSequence().mapIndexed { row, note -> Triple(gIdx, row, note) } }
                .withIndex()
                .joinToString(separator = "") { (idx, placed) ->
                    val (gIdx, row, note) = placed
                    // rotation is converted from radians and rounded to whole quarter turns, and
                    // floorMod keeps negatives in 0..3. For example, pi/2 gives 1 and value 6,
                    // while -pi/2 gives 3 and value 8. The chosen value is passed as atlasWidth.
                    val orientation = when (Math.floorMod(Math.round(Math.toDegrees(note.rotation.toDouble()) / 90.0).toInt(), 4)) {
                        1 -> 6
                        2 -> 3
                        3 -> 8
                        else -> 1
                    }
                    // The anchor goes in column gIdx * 2 at row + 3. Note 0 gets anchor row 3 and
                    // capture 0 gets anchor row 1, one less than their worksheet rows r=4 and r=2,
                    // since drawing anchor rows count from zero.
                    loadTemplate(context, R.raw.xlsx_pic_template, buildAnchorAttributes(
                        "${idx}note", (note.text ?: "").escapeXml(), gIdx * 2, row + 3, orientation,
                        note.noteSize.width, note.noteSize.height, 1f))
                }
            val replacements = mapOf(
                "LOGO_DESCR" to coverDescription,
                "RAW_PICS" to drawings
            )

            val template = loadTemplate(context, R.raw.xlsx_drawing_notes_template, replacements)
            writeUtf8(template)
        }
        // Each relationship id ${idx}note links a picture anchor to xl/media/note$idx.jpg, the
        // entry writeImages creates with the same index.
        UiUtils.writeRelationships(zipStream, "xl/drawings/_rels/drawing1.xml.rels", (notes.indices.asSequence().map { idx ->
            Relationship("${idx}note", "image", "../media/note$idx.jpg")
        } + Relationship("rLogo", "image", "../media/logo.png")).asIterable())

        // drawings/drawing2.xml
        zipStream.writeEntry("xl/drawings/drawing2.xml") {
            // Captures occupy column 0 and row idx + 1, below the label in the first row; a
            // missing imageSize counts as 1 by 1.
            val drawings = captures.withIndex().joinToString(separator = "") { (idx, capture) ->
                loadTemplate(context, R.raw.xlsx_pic_template, buildAnchorAttributes(
                    "${idx}capture", capture.uuid.toString(), 0, idx + 1, capture.orientation,
                    (capture.imageSize?.width ?: 1).toFloat(), (capture.imageSize?.height ?: 1).toFloat(), 1f))
            }
            val replacements = mapOf(
                "RAW_PICS" to drawings
            )
            val template = loadTemplate(context, R.raw.xlsx_drawing_captures_template, replacements)
            writeUtf8(template)
        }
        UiUtils.writeRelationships(zipStream, "xl/drawings/_rels/drawing2.xml.rels", captures.indices.map { idx ->
            Relationship("${idx}capture", "image", "../media/capture$idx.jpg")
        })

        // worksheets/_rels/sheetN.xml.rels
        for (idx in 1..2) {
            // Sheet N gets relationship id Ndrawing pointing at drawingN.xml, so sheet1 pairs with
            // the notes drawing and sheet2 with the captures drawing.
            UiUtils.writeRelationships(
                zipStream,
                "xl/worksheets/_rels/sheet$idx.xml.rels", listOf(
                Relationship("${idx}drawing", "drawing", "../drawings/drawing$idx.xml")
            )
            )
        }

        // Content Types manifest
        zipStream.writeEntry("[Content_Types].xml") {
            val sourceRes = context.resources.openRawResource(R.raw.xlsx_content_types_template)
            // The content types list is copied unchanged; use closes the resource source after
            // writeAll.
            sourceRes.source().use { writeAll(it) }
        }


        // workbook.xml
        zipStream.writeEntry("xl/workbook.xml") {
            // The sheet r:id values sheet1 and sheet2 match the ids in workbook.xml.rels written
            // next.
            val replacement = """
                    |        <sheet name="${board_name_strings.escapeXml()}" sheetId="1" r:id="sheet1"/>
                    |        <sheet name="${context.getString(R.string.export_original_captures_label)}" sheetId="2" r:id="sheet2"/>
                """.trimMargin()
            val replacements = mapOf("RAW_WORKSHEETS" to replacement)
            writeUtf8(loadTemplate(context, R.raw.xlsx_workbook_template, replacements))
        }

        // workbook.xml.rels
        UiUtils.writeRelationships(zipStream, "xl/_rels/workbook.xml.rels", listOf(
            Relationship("sheet1", "worksheet", "worksheets/sheet1.xml"),
            Relationship("sheet2", "worksheet", "worksheets/sheet2.xml"),
            Relationship("strings", "sharedStrings", "sharedStrings.xml"),
            Relationship("styles", "styles", "styles.xml")
        ))

        // sharedStrings.xml, ordered by their ids
        zipStream.writeEntry("xl/sharedStrings.xml") {
            // strings holds pairs of text and id; sorting by id makes the n-th <si> the string
            // that cell value n refers to.
            val replacements = mapOf(
                "NUM_STRINGS" to sharedStrings.strings.size.toString(),
                "RAW_STRINGS" to sharedStrings.strings.toList()
                    .sortedBy { it.second }
                    .joinToString("\n") { "<si><t>${it.first.escapeXml()}</t></si>" }
            )
            val template = loadTemplate(context, R.raw.xlsx_sharedstrings_template, replacements)
            writeUtf8(template)
        }

        // Images go last, after every XML part.
        writeImages(zipStream, worker)
    }


    /**
     * Notes are flattened in group order, the same order used for the drawing1 anchors, so
     * note$idx.jpg matches ${idx}note. Captures follow in list order. The worker streams each
     * image into the sink of its entry.
     */
    suspend fun writeImages(zipStream: ZipOutputStream, worker: ExportedBoard) {
        // images
        worker.groups
            .asSequence()
            .flatMap { it.notes }
            .forEachIndexed { idx, note ->
                zipStream.writeEntry("xl/media/note$idx.jpg") {
                    worker.writeNoteImage(note, this)
                }
            }
        worker.captures.forEachIndexed { idx, capture ->
            zipStream.writeEntry("xl/media/capture$idx.jpg") {
                worker.writeCaptureImage(capture, this)
            }
        }
    }


    companion object {
        /**
         * Template values of a picture anchor in one cell; the picture is centred
         * inside the cell, offsets are scaled by 10000.
         */
        @JvmStatic
        fun buildAnchorAttributes(
            rId: String,
            description: String,
            col: Int,
            row: Int,
            atlasWidth: Int,
            naturalWidth: Float,
            naturalHeight: Float,
            relativeHeight: Float,
        ): Map<String, String> {
            var top = 0
            var left = 0
            // With relativeHeight 1 the test is simply width > height: a 200 by 100 picture takes
            // the top branch, and a 100 by 200 one takes the left branch.
            if (naturalWidth > naturalHeight / relativeHeight) {
                // picture is wider than the cell, so it gets a vertical offset
                top = ((relativeHeight - naturalHeight / naturalWidth) / 2).roundToInt()
            } else {
                left = ((1 - relativeHeight * naturalWidth / naturalHeight) / 2).roundToInt()
            }

            val anchors = buildList<Pair<String, String>> {
                // Drawing ids are built from the column and row and offset by 1000 so that they are unique per cell.
                this += Pair("ID", ((col + row) * (col + row + 1) / 2 + row + 1000).toString())
                this += Pair("DESCRIPTION", description)
                this += Pair("RID", rId)
                this += Pair("FROM_COL", col.toString())
                this += Pair("TO_COL", (col + 1).toString())
                this += Pair("FROM_ROW", row.toString())
                this += Pair("TO_ROW", (row + 1).toString())
                // Offsets are stored as (value + 1) * 10000, so a top of 0 becomes 10000 for both
                // row offsets.
                this += Pair("ROW_OFF_TOP", ((top + 1) * 10000).toString())
                this += Pair("ROW_OFF_BOTTOM", ((top + 1) * 10000).toString())
                this += Pair("COL_OFF_LEFT", ((left + 1) * 10000).toString())
                this += Pair("COL_OFF_RIGHT", ((left + 1) * 10000).toString())
                // The remaining template values come from transformsFor, which is given the
                // atlasWidth argument.
                this += transformsFor(atlasWidth)
            }
            // toMap keeps the last pair for a repeated key, so a key returned by transformsFor
            // would replace an earlier one.
            return anchors.toMap()
        }
    }
}
