package app.trello.export2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.export.BaseExportService
import app.export2.ExportIdleState
import app.export2.ExportState
import com.quaranix.postit.persistence.export.trello.TrelloExportService
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps one state flow per export id.
 */
class ExportFlowCache(val context: Context) {
    /**
     * getOrPut plus the value write must not race, so lookups lock the map itself.
     */
    val flows = Collections.synchronizedMap(mutableMapOf<String, MutableStateFlow<ExportState>>())

    /**
     * The first call creates the flow seeded with the state; later calls replace its value.
     */
    fun emitFor(id: String, state: ExportState) {
        synchronized(flows) {
            flows.getOrPut(id) { MutableStateFlow(state) }
        }.value = state
    }

    /**
     * Starts TrelloExportService in the foreground on [boards] with the member's [token] and
     * returns the new export's id, whose flow starts LOADING; tapping the notification sends
     * [contentIntent].
     */
    fun startExportForeground(token: String, boards: List<BoardInformation>, contentIntent: PendingIntent): String {
        val id = UUID.randomUUID().toString()
        emitFor(id, ExportIdleState.LOADING)
        ContextCompat.startForegroundService(context, Intent(context, TrelloExportService::class.java)
            .setAction(BaseExportService.ACTION_EXPORT)
            .putExtra(BaseExportService.EXTRA_EXPORT_ID, id)
            .putExtra(BaseExportService.EXTRA_ARGUMENTS, Arguments(token, boards, contentIntent)))
        return id
    }
}
