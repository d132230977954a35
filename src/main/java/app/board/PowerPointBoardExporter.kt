/*
 * Builds a board's layout for a presentation. It reads the board, groups, notes and captures on
 * the IO dispatcher and computes a frame in board coordinates for each group and note. A single
 * boardFrame is widened to cover all of them, and everything is then handed to PptxExporter.
 * Because boardFrame is changed while the groups are mapped, it is complete only after that
 * mapping ends. For that reason BoardState is built afterwards.
 */
package app.board

import android.content.Context
import app.board.export.PptxBoard
import app.board.export.PptxCapture
import app.board.export.PptxGroup
import app.board.export.PptxNote
import app.board.export.PptxExporter
import app.board.layout.Bounds
import app.board.state.BoardState
import app.enhance.data.ImageSize
import app.geo.ItemId
import app.imaging.ImageStore
import app.persistence.Database
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source

/**
 * Writes a board as a PowerPoint presentation (PptxExporter): the board as laid out (groups and
 * notes at their places on the board), its notes and its captures.
 */
class PowerPointBoardExporter(
    private val context: Context,
    private val database: Database,
    private val imageStore: ImageStore,
) : FileParser {

    override suspend fun parse(itemId: ItemId, file: File) = withContext(Dispatchers.IO) {
        val board = database.boardQueries.selectByUuid(itemId).executeAsOneOrNull() ?: throw FileNotFoundException("No board with UUID $itemId")
        val notesByGroup = database.noteDao.selectNotesForBoard(itemId).executeAsList().groupBy { it.groupUuid }
        // This frame is widened by the union calls below and reaches PptxBoard only after every
        // group and note has been added.
        val boardFrame = Bounds()
        // Groups are numbered as they stand on the board: top to bottom, then left to right.
        val groups = database.groupDao.selectByBoard(itemId).executeAsList()
            .sortedWith(compareBy({ it.positionY }, { it.positionX }))
            .mapIndexed { index, group ->
                val frame = Bounds(group.positionX, group.positionY, group.positionX + group.width, group.positionY + group.height)
                // The group frame comes from position plus size: a group at (100, 50) sized 200×80
                // spans (100, 50) to (300, 130).
                boardFrame.union(frame)
                // Notes are placed on the board by their centres.
                val notes = notesByGroup[group.uuid].orEmpty().mapTo(sortedSetOf()) {
                    // A note centred at (150, 90), 40 wide and 20 high, spans (130, 80) to (170,
                    // 100).
                    val noteFrame = Bounds(it.centerX - it.width / 2, it.centerY - it.height / 2, it.centerX + it.width / 2, it.centerY + it.height / 2)
                    // Notes are added to the board frame on their own, so the frame also covers a
                    // note that reaches past its group's frame.
                    boardFrame.union(noteFrame)
                    // The sorted set orders notes by groupIndex, groupName, then contentImageUuid,
                    // so notes equal in all three keep only one entry.
                    PptxNote(it.contentImageUuid, group.name, it.groupIndex, noteFrame, it.layoutRotation)
                }
                PptxGroup(group.name.orEmpty(), group.uuid, index, notes, frame, group.color)
            }
        // Captures are sorted by capture date, then uuid. Height is passed before width, as the
        // PptxCapture constructor expects, with EXIF orientation 1 and no location.
        val captures = database.captureQueries.selectByBoard(itemId).executeAsList()
            .mapTo(sortedSetOf()) { PptxCapture(it.uuid, it.captureDate, it.height, it.width, 1, null) }
        val state = BoardState(
            PptxBoard(board.name, board.creationDate, boardFrame), captures, groups,
            { note, sink -> imageStore.noteImageFile(note.contentImageUuid, ImageSize.FULL).source().buffer().use { sink.writeAll(it) } },
            { capture, sink -> imageStore.imageFile(capture.uuid).source().buffer().use { sink.writeAll(it) } },
        )
        // The file stream is closed even if writing throws.
        file.outputStream().use { PptxExporter.INSTANCE.writePptx(context, it, state) }
    }
}
