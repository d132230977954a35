package app.trello.export2

import android.content.Context
import app.export2.ExportState
import java.util.Collections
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
}
