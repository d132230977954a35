package com.quaranix.postit.feature.board

import androidx.core.os.bundleOf
import app.di.AppComponent
import app.navigation.ShowBoard
import app.notes2.SelectAllBoards
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BoardFragmentTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** The welcome board opened in its container: the board screen once its board is bound. */
    private fun openWelcomeBoard(): Pair<BoardFragment, Int> {
        @Suppress("UNCHECKED_CAST")
        val id = runBlocking { (component.welcomeBoardInitializerProvider.get().job.await() as List<SelectAllBoards>).first().uuid }
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        val container = BoardContainerFragment()
        container.arguments = bundleOf("com.melsanor.apputils.android.fragment.contract:input" to ShowBoard(id))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        val board = container.childFragmentManager.fragments.single() as BoardFragment
        idleUntil { board.boardView != null }
        return board to component.databaseProvider.get().groupDao.selectByBoard(id).executeAsList().size
    }

    /** J4: an opened board shows a view for each of its stored groups. */
    @Test
    fun openedBoardShowsItsGroups() {
        val (board, groups) = openWelcomeBoard()
        assertEquals(groups, board.boardView!!.groupViews.size)
    }

    /** J5: the plus button's add note puts a new group on the board screen and selects it. */
    @Test
    fun addNoteAddsASelectedGroup() {
        val (board, groups) = openWelcomeBoard()
        board.onAddNoteSelected()
        idleUntil { board.boardView!!.groupViews.size == groups + 1 }
        idleUntil { board.boardView!!.selectedGroup == board.boardView!!.groupViews.keys.last() }
    }
}
