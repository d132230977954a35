package app.board.state

import app.board.export.Board2
import app.board.export.Capture2
import app.board.export.Group2
import app.board.export.Note2
import java.util.SortedSet
import okio.BufferedSink

/**
 * A board as read for a presentation export: the board with its frame (first), its captures in
 * date order (second) and its groups (third), with the writers of the note and capture JPEGs.
 */
class BoardState(
    val first: Board2,
    val second: SortedSet<Capture2>,
    val third: List<Group2>,
    private val noteImage: suspend (Note2, BufferedSink) -> Unit,
    private val captureImage: suspend (Capture2, BufferedSink) -> Unit,
) {
    suspend fun saveNoteContentToUri(note: Note2, sink: BufferedSink) = noteImage(note, sink)

    suspend fun saveCaptureToUri(capture: Capture2, sink: BufferedSink) = captureImage(capture, sink)
}
