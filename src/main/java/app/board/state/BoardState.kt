package app.board.state

import app.board.export.PptxBoard
import app.board.export.PptxCapture
import app.board.export.PptxGroup
import app.board.export.PptxNote
import java.util.SortedSet
import okio.BufferedSink

/**
 * A board as read for a presentation export: the board with its frame (first), its captures in
 * date order (second) and its groups (third), with the writers of the note and capture JPEGs.
 */
class BoardState(
    val first: PptxBoard,
    val second: SortedSet<PptxCapture>,
    val third: List<PptxGroup>,
    private val noteImage: suspend (PptxNote, BufferedSink) -> Unit,
    private val captureImage: suspend (PptxCapture, BufferedSink) -> Unit,
) {
    suspend fun saveNoteContentToUri(note: PptxNote, sink: BufferedSink) = noteImage(note, sink)

    suspend fun saveCaptureToUri(capture: PptxCapture, sink: BufferedSink) = captureImage(capture, sink)
}
