package app.export2

import android.content.Context
import java.util.Collections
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
}
