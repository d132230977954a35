package app.trello.export

import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import kotlinx.coroutines.delay

/** Kind 0 signals the fragment after a short delay; any other kind collects the board state. */
class TrelloExportSuspendTask(
    val fragment: TrelloExportFragment,
    val kind: Int,
) {
    suspend fun run() {
        if (kind == 0) {
            // Waits 500 ms before signalling the fragment.
            delay(500)
            fragment.delayElapsed.signal(Unit)
        } else {
            val flowCollector = ExportProgressCollector(fragment, 1)
            val progress = fragment.exportState.board
            // Suspends while the board flow keeps emitting, so this task runs until collection
            // ends or is cancelled.
            progress.collect(flowCollector)
        }
    }
}
