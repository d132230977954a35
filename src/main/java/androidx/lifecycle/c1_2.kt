package androidx.lifecycle

import app.board.export.Board
import app.board.export.Capture
import app.board.export.Group
import app.board.export.Note
import okio.BufferedSink

/**
 * A board as read for a spreadsheet export: the board (o), all its notes in group order (r), its
 * captures (p) and groups (q), with the writers of the note (u) and capture (q) JPEG images.
 */
class c1_2(
    val o: Board,
    val r: List<Note>,
    val p: List<Capture>,
    val q: List<Group>,
    private val noteImage: suspend (Note, BufferedSink) -> Unit,
    private val captureImage: suspend (Capture, BufferedSink) -> Unit,
) {
    suspend fun u(note: Note, sink: BufferedSink) = noteImage(note, sink)

    suspend fun q(capture: Capture, sink: BufferedSink) = captureImage(capture, sink)
}
