package boards

import android.content.Context
import android.os.Parcelable
import app.export.BaseExportService
import app.export2.ExportIdleState
import app.export2.ExportState
import com.quaranix.postit.persistence.export.lucid.LucidExportService
import java.util.UUID
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow

class BoardExporter(private val context: Context) {

    /**
     * Holds one progress flow per board id. Access goes through the map's own lock.
     */
    val boardsById: MutableMap<String, MutableStateFlow<ExportState>> = Collections.synchronizedMap(mutableMapOf())

    fun exportBoard(boardId: String, progress: ExportState) {
        // Lookup and insert run under one lock, so concurrent first calls for an id share a single
        // flow.
        val progressFlow = synchronized(boardsById) { boardsById.getOrPut(boardId, { MutableStateFlow(progress) }) }
        progressFlow.value = progress
    }

    /**
     * Starts the Lucid export service in the foreground on [boards] for the Lucid user
     * [lucidUserId] and returns the new export's id, whose flow starts LOADING; tapping the
     * notification opens the app.
     */
    fun export(lucidUserId: Long, boards: Set<Parcelable>): String {
        val id = UUID.randomUUID().toString()
        exportBoard(id, ExportIdleState.LOADING)
        BaseExportService.startExport(context, LucidExportService::class.java, id) { Arguments(lucidUserId, boards, it) }
        return id
    }
}
