/*
 * Checks the library's board rules: tag search, newest-first order, list diffing and the grid
 * adapter's taps. A helper builds boards that differ only in name, creation time and import
 * progress, with 1 as the default progress. The diff and adapter tests both show a leading row
 * ahead of the boards, so a board's adapter position is one past its list index.
 */
package app.library

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.geo.ItemId
import app.sync.ImageProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.note.SyncState
import com.melsanor.apputils.recyclerview.BaseRecyclerAdapter
import java.time.Instant
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryBoardRulesTest {
    /**
     * Each board gets a fresh random id. Copies made with copy() therefore stay the same item,
     * while two boards from this helper never do.
     */
    private fun board(name: String, created: Long, progress: Float = 1f) = LibraryBoard(ItemId(UUID.randomUUID()), null,
        progress, Instant.ofEpochMilli(created), name, false, false, null, false, false, SyncState.NONE, null, false)

    @Test
    fun tagSearchNeedsEveryTokenToStartOneTagIgnoringCase() {
        val entry = mapOf("board" to listOf("Workshop", "Ideas")).entries.first()
        // "work" starts Workshop and "IDE" starts Ideas, ignoring case. "shop" starts neither tag,
        // so the second filter fails.
        assertTrue(TagFilter(0, listOf("work", "IDE")).invoke(entry))
        assertFalse(TagFilter(0, listOf("work", "shop")).invoke(entry))
    }

    @Test
    fun boardsSortNewestFirst() {
        val old = board("old", 1_000)
        val new = board("new", 2_000)
        assertEquals(listOf(new, old), listOf(old, new).sortedWith(ItemComparator(1) as Comparator<LibraryBoard>))
    }

    @Test
    fun diffCountsTheLeadingRowAndRebindsOnlyForProgress() {
        val before = board("a", 1_000, progress = 0.5f)
        val callback = BoardItemDiffCallback(listOf(before), listOf(before.copy(importProgress = 1f), board("b", 2_000)))
        // One board plus the leading row gives 2, and two boards give 3. Position 1 is the first
        // board in both lists.
        assertEquals(2, callback.oldListSize)
        assertEquals(3, callback.newListSize)
        assertTrue(callback.areItemsTheSame(1, 1))
        assertFalse(callback.areContentsTheSame(1, 1))
        assertEquals(BaseRecyclerAdapter.PAYLOAD_REBIND, callback.getChangePayload(1, 1))
        // A change other than progress, here the name, gets no payload.
        assertNull(BoardItemDiffCallback(listOf(before), listOf(before.copy(name = "b"))).getChangePayload(1, 1))
    }

    @Test
    fun gridTapsOnlyImportedBoardsAndLongPressStartsSelection() {
        val importing = board("importing", 2_000, progress = 0.5f)
        val ready = board("ready", 1_000)
        val tapped = ArrayList<ItemId>()
        val selected = ArrayList<ItemId>()
        val context = RuntimeEnvironment.getApplication()
        val adapter = LibraryBoardAdapter(context, CoroutineScope(Dispatchers.Unconfined), object : ImageProcessor {},
            { id, _, _, _, _, _ -> tapped.add(id) }, { id -> selected.add(id) }, null)
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        adapter.setItems(listOf(importing, ready), null)
        // Measuring and laying out the list at a fixed size makes it create view holders for the
        // rows, which findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        assertEquals(3, adapter.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 holds the importing board and position 2 the ready one. Only the ready
        // board's tap reaches the callback.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(ready.uuid), tapped)
        // A long press works on the still-importing board and starts selection with it.
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick())
        assertEquals(listOf(importing.uuid), selected)
    }
}
