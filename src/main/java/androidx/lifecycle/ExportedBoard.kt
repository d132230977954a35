package androidx.lifecycle

import app.board.export.Board
import app.board.export.Capture
import app.board.export.Group
import app.board.export.Note
import okio.BufferedSink

/**
 * A board as read for a spreadsheet export: the board, all its notes in group order, its
 * captures and groups, with the writers of the note and capture JPEG images.
 */
class ExportedBoard(
    val board: Board,
    val notes: List<Note>,
    val captures: List<Capture>,
    val groups: List<Group>,
    private val noteImage: suspend (Note, BufferedSink) -> Unit,
    private val captureImage: suspend (Capture, BufferedSink) -> Unit,
) {
    suspend fun writeNoteImage(note: Note, sink: BufferedSink) = noteImage(note, sink)

    suspend fun writeCaptureImage(capture: Capture, sink: BufferedSink) = captureImage(capture, sink)
}
