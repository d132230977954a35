package com.quaranix.postit.feature.notedetails

import app.di.AppComponent
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.navigation2.NoteDetailsDestination
import app.notes2.SelectAllBoards
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NoteDetailsFragmentTest {
    private val component = (RuntimeEnvironment.getApplication() as PostItApplication).generatedComponent() as AppComponent
    private val database get() = component.databaseProvider.get()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** A note of the welcome board opened through the app's navigator, once its notes show. */
    private fun openNote(): NoteDetailsFragment {
        @Suppress("UNCHECKED_CAST")
        val board = runBlocking { (component.welcomeBoardInitializerProvider.get().job.await() as List<SelectAllBoards>).first().uuid }
        val note = database.noteDao.selectNotesForBoard(board).executeAsList().first().uuid
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(NoteDetailsDestination(ShowBoardDestination(board, note, InitiatedFrom.BOARD)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteDetailsFragment } }
        val fragment = activity.supportFragmentManager.fragments.single { it is NoteDetailsFragment } as NoteDetailsFragment
        idleUntil { fragment.view != null && fragment.noteAdapter.notes.isNotEmpty() }
        return fragment
    }

    private fun isFavorite(fragment: NoteDetailsFragment) =
        database.noteDao.selectNotesForBoard(fragment.viewModel.boardUuid).executeAsList().single { it.uuid == fragment.selectedNoteUuid }.isFavorite

    /** J11: the favourite button of an opened note makes it a favourite. */
    @Test
    fun favouriteButtonStoresTheFavourite() {
        val fragment = openNote()
        fragment.binding.actionFavorite.performClick()
        idleUntil { isFavorite(fragment) }
    }
}
