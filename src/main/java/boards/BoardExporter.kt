package boards

import android.content.Context
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow

class BoardExporter(private val context: Context) {

    /**
     * Holds one progress flow per board id. Access goes through the map's own lock.
     */
    private val boardsById = Collections.synchronizedMap(mutableMapOf<String, MutableStateFlow<ExportState>>())

    fun exportBoard(boardId: String, progress: ExportState) {
        // Lookup and insert run under one lock, so concurrent first calls for an id share a single
        // flow.
        val progressFlow = synchronized(boardsById) { boardsById.getOrPut(boardId, { MutableStateFlow(progress) }) }
        progressFlow.value = progress
    }
}
