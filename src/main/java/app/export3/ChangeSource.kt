package app.export3

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import appsupport.Benchmark
import appsupport.NoOpBenchmarks
import app.board.NoteRecord
import app.board.ReviewGroups
import app.util3.warnIfNotRandomAccess
import app.support.AppUtils
import app.sync.DispatchWrapper
import java.util.Collections

class ChangeSource : androidx.emoji2.text.g() {
    val expandedGroupIds = LinkedHashSet<String>()

    var review: ReviewGroups? = null
    var groupsByUuid: Map<String, NoteRecord> = emptyMap()
    var items: List<ExportListItem> = emptyList()
    private val listUpdateCallback = DispatchWrapper(9, this)
    private val benchmark: Benchmark = NoOpBenchmarks

    fun buildItems(context: Context): ArrayList<ExportListItem> {
        // The old size is only a capacity hint.
        val newList = ArrayList<ExportListItem>(items.size)
        review?.let { notesForReview ->
            newList += ExportSpacerItem

            notesForReview.groups.forEach { group ->
                val item = ExportGroupItem(group)

                // Only expanded groups list their notes.
                val children = if (expandedGroupIds.contains(group.uuid)) {
                    // Notes missing from groupsByUuid are skipped, so an expanded group can show
                    // fewer rows than it has notes.
                    group.notes.asSequence()
                            .filter { note -> groupsByUuid.containsKey(note.uuid) }
                            .map { note -> ExportNoteItem(note) }
                            .toList()
                } else emptyList()

                newList += listOf(item) + children
            }
        }

        // While review is null, the list is empty.
        return newList
    }

    fun dispatchUpdates(context: Context) {
        // The item list and its change notifications are published from here, so this must run on
        // the main thread.
        AppUtils.assertMainThread()
        val benchmark = benchmark
        benchmark.start("dispatchUpdates")
        try {
            val newList = buildItems(context)
            benchmark.log("Created %d items", newList.size)
            val oldList = items
            // Passing false turns off move detection.
            val diff = DiffUtil.calculateDiff(com.melsanor.apputils.recyclerview.g(this, oldList, newList, 1), false)
            benchmark.log("Calculated diff (%d -> %d)", items.size, newList.size)
            // Items are replaced before dispatching, so callbacks that read items already see the
            // new list.
            updateItems(newList)

            diff.dispatchUpdatesTo(listUpdateCallback)
            benchmark.split("Dispatched updates")
        } finally {
            benchmark.stop()
        }
    }

    fun updateItems(list: List<ExportListItem>) {
        items = Collections.unmodifiableList(list.also { it.warnIfNotRandomAccess() })
    }
}
