/*
 * Builds the flat row list for the export review and pushes the difference to a list callback. The
 * list is a leading spacer, then each group row, followed by its notes when the group is expanded.
 * Callers set review, groupsByUuid and expandedGroupIds, then call dispatchUpdates on the main
 * thread. That call rebuilds rows from the state, diffs them against items, swaps items, and only
 * then notifies the callback.
 */
package app.export3

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import appsupport.Benchmark
import appsupport.NoOpBenchmarks
import app.board.NoteRecord
import app.content.ParcelableUuid2
import app.geo.SyncId
import app.board.ReviewGroups
import app.util3.warnIfNotRandomAccess
import app.support.AppUtils
import com.melsanor.apputils.recyclerview.ItemDiffCallback
import java.util.Collections

/** The review list's rows; their changes go to [listUpdateCallback] (the adapter). */
class ChangeSource(private val listUpdateCallback: ListUpdateCallback) {
    /**
     * Uuids of the groups whose notes are listed. As a set it holds each uuid once, in insertion
     * order.
     */
    val expandedGroupIds = LinkedHashSet<ParcelableUuid2>()

    var review: ReviewGroups? = null
    /**
     * A group's note becomes a row only if its uuid is a key here, so an empty map hides every
     * note even in expanded groups.
     */
    var groupsByUuid: Map<SyncId, NoteRecord> = emptyMap()
    var items: List<ExportListItem> = emptyList()
    private val benchmark: Benchmark = NoOpBenchmarks

    fun buildItems(context: Context): ArrayList<ExportListItem> {
        val newList = ArrayList<ExportListItem>(items.size)
        // With no review set, the result is empty, without even the spacer.
        review?.let { notesForReview ->
            newList += ExportSpacerItem

            notesForReview.groups.forEach { group ->
                val item = ExportGroupItem(group)

                // Only expanded groups list their notes.
                val children = if (expandedGroupIds.contains(group.uuid)) {
                    group.notes.asSequence()
                            .filter { note -> groupsByUuid.containsKey(note.uuid) }
                            .map { note -> ExportNoteItem(note) }
                            .toList()
                } else emptyList()

                // Example: if the first of two groups is expanded with three mapped notes, the
                // rows are spacer, group, note, note, note, group, which is six in all.
                newList += listOf(item) + children
            }
        }

        return newList
    }

    fun dispatchUpdates(context: Context) {
        AppUtils.assertMainThread()
        benchmark.start("dispatchUpdates")
        try {
            val newList = buildItems(context)
            benchmark.splitFormat("Created %d items", newList.size)
            val oldList = items
            // detectMoves is false, so reordered rows are reported as removals and insertions
            // rather than moves.
            val diff = DiffUtil.calculateDiff(ItemDiffCallback(this, oldList, newList, 1), false)
            benchmark.splitFormat("Calculated diff (%d -> %d)", items.size, newList.size)
            // items must hold the new list before dispatch, because the callback's listeners look
            // up rows by their new positions.
            updateItems(newList)

            diff.dispatchUpdatesTo(listUpdateCallback)
            benchmark.split("Dispatched updates")
        } finally {
            // The benchmark is ended even if building or diffing throws.
            benchmark.end()
        }
    }

    fun updateItems(list: List<ExportListItem>) {
        // The caller's list is wrapped read-only, so later changes go through updateItems rather
        // than through edits to items.
        items = Collections.unmodifiableList(list.also { it.warnIfNotRandomAccess() })
    }
}
