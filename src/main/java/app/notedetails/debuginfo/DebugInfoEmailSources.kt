package app.notedetails.debuginfo

import app.board.TemporaryFileExport
import app.board.export.FileType
import app.content.TempFileManager
import app.geo.ItemId
import app.navigation.Screenshot
import app.notes2.OcrRequest
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment

/** The board a reported note is on: the report attaches that board. */
internal class ReportedNote(val boardUuid: ItemId, val name: String)

/** The board of the screen's note, read from the database. */
internal fun loadNote(fragment: NoteDetailsDebugInfoFragment): ReportedNote {
    val database = fragment.database
    val note = database.noteDao.watchByUuid(fragment.args.uuid).executeAsOne()
    val boardUuid = database.groupDao.selectGroupByUuid(note.groupUuid).executeAsOne() as ItemId
    return ReportedNote(boardUuid, database.boardQueries.selectName(boardUuid).executeAsOne())
}

/** The OCR requests of the note's board. */
internal fun loadOcrRequests(fragment: NoteDetailsDebugInfoFragment, note: ReportedNote): List<OcrRequest> =
    fragment.database.noteQueries.selectOcrRequestsForExport(note.boardUuid).executeAsList()

/** Whether the screenshot's temporary file is still there. */
internal fun hasScreenshotFile(fragment: NoteDetailsDebugInfoFragment, screenshot: Screenshot): Boolean =
    (fragment.uuidFileResolver as TempFileManager).resolveFile(screenshot.temporaryFileName).exists()

/** The kept sheet image of each OCR request, copied to a temporary file to attach. */
internal fun convertOcrRequests(fragment: NoteDetailsDebugInfoFragment, requests: List<OcrRequest>): Array<TemporaryFileExport> {
    val files = fragment.uuidFileResolver as TempFileManager
    return requests.mapNotNull { request ->
        val sheet = fragment.imageStore.ocrDebugImage(request.uuid).takeIf { it.exists() } ?: return@mapNotNull null
        val copy = files.createTempFile("ocr-", ".png")
        sheet.copyTo(copy, overwrite = true)
        val name = "OCR request ${request.uuid}"
        TemporaryFileExport(copy.name, name, FileType.PNG, name)
    }.toTypedArray()
}
