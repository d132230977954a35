package app.board.layout

import app.geo.ItemId
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupBoardTest {
    private val board = GroupBoard(ItemId(UUID.randomUUID()), "Board")

    /** Names are trimmed and lose their line breaks; a blank name clears it. */
    @Test
    fun renameTrimsAndBlankClears() {
        board.createGroup("A", null)
        val uuid = board.groupsView.single().state.uuid
        board.renameGroup(uuid, "  Id\neas \n")
        assertEquals("Ideas", board.getGroup(uuid)!!.state.name)
        board.renameGroup(uuid, " \r\n ")
        assertNull(board.getGroup(uuid)!!.state.name)
    }

    /** A new group's default name takes the first letter no group uses; the front group is the highest. */
    @Test
    fun uniqueNamesAndElevation() {
        board.createGroup("A", null)
        board.createGroup("B", null)
        val (first, second) = board.groupsView.toList()
        board.renameGroup(first.state.uuid, "Group A")
        assertEquals("Group B", board.generateUniqueName("Group", "A B C"))
        board.bringGroupToFront(first.state.uuid)
        assertEquals(listOf(1, 0), listOf(first.elevation, second.elevation))
    }
}
