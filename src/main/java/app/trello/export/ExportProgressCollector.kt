/*
 * Receives values from one of two export flows, chosen by index. Index 0 carries ExportState
 * values that the fragment renders; any other index carries per-board summaries that either close
 * the screen or fill the pager adapter.
 */
package app.trello.export

import app.fragment.resultCallbacks
import app.navigation.ExportResult
import app.trello.export2.ExportSummary
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import kotlinx.coroutines.flow.FlowCollector

internal class ExportProgressCollector(val fragment: TrelloExportFragment, val index: Int) :
    FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (index) {
            0 -> {
                val result = value as ExportState
                fragment.renderState(fragment.binding, result)
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val result = value as Map<TrelloBoardId, ExportSummary?>
                // A missing summary ends the export screen.
                if (result.values.any { it == null }) {
                    fragment.resultCallbacks(ExportResult.COMPLETE)
                } else {
                    // This branch runs only when every summary is present. The first load calls
                    // setItems with an extra null argument, and later loads use the one-argument
                    // form.
                    fragment.summariesLoaded.complete(Unit)

                    val completedSummaries = result.values.filterNotNull()
                    if (fragment.getOrCreatePagerAdapter().items.isEmpty()) {
                        fragment.getOrCreatePagerAdapter().setItems(completedSummaries, null)
                    } else {
                        fragment.getOrCreatePagerAdapter().setItems(completedSummaries)
                    }
                }
            }
        }
    }
}
