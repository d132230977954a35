/*
 * Builds archive models of a board from the database and writes them out by passing itself to
 * BoardArchiveExporter. listBoardImages, listBoardNotes and loadBoardModel each query rows for one
 * board and map them into PostItArchiveModel types. readOrientation asks the image exporter for
 * each capture's orientation code. export runs a configurable write for sync and wraps its outcome
 * in a Result, while parse, the FileParser entry, runs a plain write on the IO dispatcher.
 */
package app.board

import android.content.Context
import app.geo.FolderId
import app.geo.ImageOrientation
import app.geo.ItemId
import app.geo.NoteId
import info.AppInfo
import app.persistence.Database
import app.sync.BoardRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections
import app.enhance.data.ImageSize
import app.note.DetectMode
import app.sync.boards.ExportResult
import com.quaranix.postit.archiver.model.PostItArchiveModel
import java.io.FileNotFoundException

class BoardFileExporter(
    val context: Context,
    val database: Database,
    val imageExporter: ImageExporter,
    val boardRenderer: BoardRenderer,
    val appInfo: AppInfo
) : FileParser {
    // Maps the orientation code read for the capture; codes outside 2..8 count as UP.
    private suspend fun readOrientation(id: FolderId): ImageOrientation =
        when (imageExporter.readCaptureOrientation(id)) {
            // For example, a code of 6 maps to RIGHT, while 0, 1 or any code above 8 falls through
            // to UP.
            2 -> ImageOrientation.UP_MIRRORED
            3 -> ImageOrientation.DOWN
            4 -> ImageOrientation.DOWN_MIRRORED
            5 -> ImageOrientation.LEFT_MIRRORED
            6 -> ImageOrientation.RIGHT
            7 -> ImageOrientation.RIGHT_MIRRORED
            8 -> ImageOrientation.LEFT
            else -> ImageOrientation.UP
        }

    /**
     * Builds one Capture per capture row of the board. Because map is inline, the suspend
     * orientation read runs inside it, once per capture and one after another. The final field is
     * left null, and the result is wrapped read-only.
     */
    suspend fun listBoardImages(boardUuid: ItemId): List<PostItArchiveModel.Capture> =
        Collections.unmodifiableList(database.captureQueries.selectByBoard(boardUuid).executeAsList().map {
            PostItArchiveModel.Capture(
                it.uuid, it.boardUuid, it.noteDetectionResult, it.width, it.height, readOrientation(it.uuid), it.captureDate,
                it.userText, PostItArchiveModel.Capture.ProcessingInfo(it.detectionDuration, it.appVersionRevision), null,
            )
        })

    /**
     * Each OCR request is stamped with the requested boardUuid, not with a value read from the
     * row.
     */
    fun listBoardNotes(boardUuid: ItemId): List<PostItArchiveModel.OcrRequest> =
        Collections.unmodifiableList(database.noteQueries.selectOcrRequestsForExport(boardUuid).executeAsList().map {
            PostItArchiveModel.OcrRequest(it.uuid, boardUuid, it.timestamp, it.service, it.client)
        })

    /** The board as the archive holds it: its groups with their title notes and notes, with edit and OCR info. */
    fun loadBoardModel(boardUuid: ItemId): PostItArchiveModel.Board {
        // A missing board row aborts the whole load with FileNotFoundException before any group or
        // note query runs.
        val board = database.boardQueries.selectByUuid(boardUuid).executeAsOneOrNull() ?: throw FileNotFoundException("No board with uuid $boardUuid")
        // Edit rows are keyed by note uuid; if two rows share a uuid, associateBy keeps the last
        // one.
        val editInfos = database.noteQueries.selectByBoard(boardUuid).executeAsList().associateBy { it.noteUuid }
        // Notes are fetched once for the whole board and bucketed by group uuid. Each group below
        // takes its own list without a further query, and orEmpty gives a group with no notes an
        // empty list.
        val notesByGroup = database.noteDao.selectNotesForBoard(boardUuid).executeAsList().groupBy { it.groupUuid }
        val groups = database.groupDao.selectByBoard(boardUuid).executeAsList().map { group ->
            val titleNote = database.groupDao.getForGroup(group.uuid).executeAsOneOrNull()?.run {
                PostItArchiveModel.GroupTitleNote(
                    contentImageUuid, noteCorners.takeIf { captureUuid != null }, width, height, sizeClass, enhancementName(enhancementMethod),
                    backgroundColor, engineUuid, isDigitalNote, captureUuid, userProvidedText, null, null,
                )
            }
            val notes = notesByGroup[group.uuid].orEmpty().map { row ->
                val note = database.noteDao.queryByUuid(row.uuid).executeAsOne()
                val ocr = database.noteQueries.selectNoteOcrInfoForDebug(row.uuid).executeAsOneOrNull()?.let {
                    // The content image uuid is rewrapped as a NoteId built from its raw value.
                    PostItArchiveModel.Note.OcrInfo(it.requestUuid, it.text, NoteId(it.contentImageUuid.raw), it.language, it.confidence)
                }
                val editInfo = editInfos[row.uuid]?.run {
                    PostItArchiveModel.Note.EditInfo(
                        imageUuid, drawingImageUuid, backgroundColor,
                        text?.takeIf { it.isNotEmpty() }?.let {
                            PostItArchiveModel.Note.TextInfo(it, textCenterX, textCenterY, textWidth, textHeight, textRotation, textSize,
                                textAutomaticTextSize, textColor, textAlignment, textTypeface)
                        },
                    )
                }
                with(note) {
                    PostItArchiveModel.Note(
                        uuid, contentImageUuid, noteCorners.takeIf { captureUuid != null }, groupIndex, layoutIndex, layoutZOrder, centerX,
                        centerY, width, height, sizeClass, layoutRotation, enhancementName(enhancementMethod), backgroundColor, engineUuid,
                        isDigitalNote, captureUuid, userProvidedText, editInfo, ocr,
                    )
                }
            }
            PostItArchiveModel.Group(group.name, titleNote, group.width, group.height, group.positionX, group.positionY, group.layoutType, group.color, notes)
        }
        // Groups keep the order in which selectByBoard returned them.
        return PostItArchiveModel.Board(board.uuid, board.name, board.creationDate, board.digitalNoteColor, groups, board.lastUsedTypefaceId)
    }

    /**
     * The when has no else branch, so adding a DetectMode value fails to compile until it is given
     * an archive name here.
     */
    private fun enhancementName(method: DetectMode) = when (method) {
        DetectMode.BACKGROUND_SEPARATION -> "background-separation"
        DetectMode.GEOMETRIC_ONLY -> "geometric-only"
    }

    /**
     * Writes the board's archive for the cloud sync into [file]: with [hashFiles] each entry is
     * hashed and index.json lists them; with [skipUnchanged] entries synced before and unchanged
     * since are left out.
     */
    suspend fun export(boardUuid: ItemId, hashFiles: Boolean, skipUnchanged: Boolean, file: File): Result<ExportResult> =
        runCatching {
            // The run yields the file infos and a changed flag, which are destructured into
            // ExportResult. Any exception thrown by the write becomes a failed Result instead of
            // propagating.
            val (fileInfos, changed) = BoardArchiveExporter(this, boardUuid, hashFiles, skipUnchanged, file).run()
            ExportResult(fileInfos, changed)
        }

    override suspend fun parse(boardUuid: ItemId, file: File) {
        withContext(Dispatchers.IO) {
            // Passes false for both flags and lets any exception reach the caller, whereas export
            // would wrap it in a Result.
            BoardArchiveExporter(this@BoardFileExporter, boardUuid, exportThumbnail = false, exportOriginalImages = false, file).run()
        }
    }
}
