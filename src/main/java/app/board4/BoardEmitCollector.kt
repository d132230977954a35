package app.board4

import app.note.Board
import kotlinx.coroutines.flow.FlowCollector

// Collector steps that emit a null value for every board, ignoring the board itself.
fun BoardEmitCollector(mode: Int): suspend FlowCollector<Unit?>.(Board?) -> Unit = when (mode) {
	// Both modes emit the same null, once per collected board.
	0 -> { _ -> emit(null) }
	else -> { _ -> emit(null) }
}
