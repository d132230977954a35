package app.export2

import android.content.Context
import android.os.Parcelable
import app.export.BaseExportService
import com.quaranix.postit.persistence.export.miro.MiroExportService
import com.quaranix.postit.persistence.accounts.Accounts
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

class ProgressFlowRegistry(val context: Context) {
    /** Shared mutable means for communicating progress updates via flows */
    val flows: MutableMap<String, MutableStateFlow<ExportState>> = Collections.synchronizedMap(mutableMapOf())

    fun publishProgress(id: String, state: ExportState) {
        // Lock covers get-or-create so two callers never make separate flows for one id.
        synchronized(flows) {
            flows.getOrPut(id) { MutableStateFlow(state) }
        }.value = state
    }

    /**
     * Starts the Miro export service in the foreground on [boards] with the Miro account [accountId]
     * and returns the new export's id, whose flow starts LOADING; tapping the notification opens
     * the app.
     */
    fun startService(accountId: Accounts.Miro.ID, boards: Set<Parcelable?>): String {
        val id = UUID.randomUUID().toString()
        publishProgress(id, ExportIdleState.LOADING)
        BaseExportService.startExport(context, MiroExportService::class.java, id) { Arguments(accountId, boards, it) }
        return id
    }
}
