/*
 * Loads a board with its groups, notes and captures on the IO dispatcher, turns them into export
 * models and passes them to XlsxExporter, which writes the workbook into the given file. Each
 * group gets an index from its position, and its notes are sorted. Image bytes are not read here:
 * the workbook gets two lambdas that copy a note's full-size image or a capture's image file into
 * a sink, so file reads happen only where the exporter calls them.
 */
package app.board

import android.content.Context
import android.text.format.DateFormat
import android.util.Size
import androidx.lifecycle.ExportedBoard
import app.board.export.Board
import app.board.export.Capture
import app.board.export.Group
import app.board.export.Note
import app.board.export.XlsxExporter
import app.enhance.data.ImageSize
import app.geo.ItemId
import app.geo.NoteSize
import app.imaging.ImageStore
import app.persistence.Database
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source
import java.io.File
import java.io.FileNotFoundException
import java.util.Date

/**
 * Writes a board as an Excel workbook (XlsxExporter): one column pair a group, its notes' texts
 * and images, and the board's captures.
 */
class ExcelBoardExporter(
    private val context: Context,
    private val database: Database,
    private val imageStore: ImageStore,
) : FileParser {

    override suspend fun parse(itemId: ItemId, file: File) = withContext(Dispatchers.IO) {
        // A missing board throws before the output file is opened at the end, so the file is left
        // untouched.
        val board = database.boardQueries.selectByUuid(itemId).executeAsOneOrNull() ?: throw FileNotFoundException("No board with UUID $itemId")
        // Groups are numbered as they stand on the board: top to bottom, then left to right.
        val rows = database.groupDao.selectByBoard(itemId).executeAsList()
            .sortedWith(compareBy({ it.positionY }, { it.positionX }))
        // Notes are reached only through their group's uuid, so a note whose groupUuid matches no
        // group row is not exported.
        val notesByGroup = database.noteDao.selectNotesForBoard(itemId).executeAsList().groupBy { it.groupUuid }
        val groups = rows.mapIndexed { index, group ->
            val notes = notesByGroup[group.uuid].orEmpty().map {
                // The text is digitalText unless it is null or empty, then userProvidedText, then
                // detectedText; an empty userProvidedText is still used, since only null falls
                // through.
                Note(it.contentImageUuid, group.name, it.digitalText?.takeIf { text -> text.isNotEmpty() } ?: it.userProvidedText ?: it.detectedText,
                    it.layoutIndex, it.layoutRotation, NoteSize(it.width, it.height))
            }.sorted()
            Group(group.name.orEmpty(), group.uuid, index, notes)
        }
        val captures = database.captureQueries.selectByBoard(itemId).executeAsList()
            .map { Capture(it.uuid, it.captureDate, 1, Size(it.width, it.height)) }
        // The creation date is formatted in the device's medium date format.
        val date = DateFormat.getMediumDateFormat(context).format(Date(board.creationDate.toEpochMilli()))
        // The flat note list follows group order, so notes appear group by group.
        val workbook = ExportedBoard(
            Board(board.name, date, emptySet()), groups.flatMap { it.notes }, captures, groups,
            { note, sink -> imageStore.noteImageFile(note.contentImageUuid, ImageSize.FULL).source().buffer().use { sink.writeAll(it) } },
            { capture, sink -> imageStore.imageFile(capture.uuid).source().buffer().use { sink.writeAll(it) } },
        )
        // The XlsxExporter is closed before the file stream, because the two use blocks are
        // nested.
        file.outputStream().use { out -> XlsxExporter(context, out).use { it.writeWorkbook(workbook) } }
    }
}
