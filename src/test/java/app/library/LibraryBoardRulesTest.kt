package app.library

import app.geo.ItemId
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
    private fun board(name: String, created: Long, progress: Float = 1f) = LibraryBoard(ItemId(UUID.randomUUID()), null,
        progress, Instant.ofEpochMilli(created), name, false, false, null, false, false, SyncState.NONE, null, false)

    @Test
    fun tagSearchNeedsEveryTokenToStartOneTagIgnoringCase() {
        val entry = mapOf("board" to listOf("Workshop", "Ideas")).entries.first()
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
        assertEquals(2, callback.oldListSize)
        assertEquals(3, callback.newListSize)
        assertTrue(callback.areItemsTheSame(1, 1))
        assertFalse(callback.areContentsTheSame(1, 1))
        assertEquals(BaseRecyclerAdapter.PAYLOAD_REBIND, callback.getChangePayload(1, 1))
        assertNull(BoardItemDiffCallback(listOf(before), listOf(before.copy(name = "b"))).getChangePayload(1, 1))
    }
}
