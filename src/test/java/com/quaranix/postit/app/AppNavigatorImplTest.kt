/*
 * Drives AppNavigatorImpl inside a Robolectric host activity whose screens come from recording
 * factories, then checks the navigator's current and previous targets, the fragments it keeps and
 * its handling of back and up. Each navigator gets four lazily supplied optional factories, in the
 * order library, board, note details, editor. An empty optional stands for a screen the build
 * lacks. Fragment transactions are posted, so each test drains the main looper with idle before it
 * reads fragment manager state.
 */
package com.quaranix.postit.app

import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import app.fragment.FragmentFactory
import app.geo.ItemId
import app.geo.SyncId
import app.navigation.NoteEditArguments
import app.navigation.Dismissed
import app.navigation.EditNote
import app.navigation.BoardInput
import app.navigation.InitiatedFrom
import app.navigation.NavTarget
import app.navigation.ShowBoard
import app.navigation.ShowBoardDestination
import app.navigation.NoteDetailsInput
import app.navigation2.BoardDestination
import app.navigation2.Destination
import app.navigation2.FragmentTransitionData
import app.navigation2.LibraryDestination
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteEditorDestination
import app.ui2.NavigationMode
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import dagger.Lazy
import java.util.Optional
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppNavigatorImplTest {
    /**
     * Inflates the fragment container layout, so the navigator has a container to place its
     * fragments in.
     */
    class Host : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.fragment_container)
        }
    }

    /**
     * A minimal navigation fragment that wraps the destination it is given in a target whose
     * destination() returns it. It ignores forwarded navigation.
     */
    class Screen : NavigationTargetFragment<Parcelable>("Screen", 0) {
        override val analyticsScreenName: String? = null
        override fun createViewModel(destination: Destination) =
            FragmentTransitionData(object : NavTarget() { override fun destination() = destination })
        override fun navigateTo(destination: NavTarget, animated: Boolean) {}
    }

    /**
     * Records each input it is asked to build a fragment for, so tests can check the arguments a
     * screen actually received. It parses no result.
     */
    class Screens<I> : FragmentFactory<I, Nothing?> {
        val opened = mutableListOf<I>()
        override fun createFragment(input: I) = Screen().also { opened += input }
        override fun parseResult(bundle: Bundle): Nothing? = null
    }

    private val board = ItemId("0f8fad5b-d9cb-469f-a165-70867728950e")
    private val note = SyncId("7c9e6679-7425-40de-944b-e07fc1f90ae7")
    private val activity = Robolectric.buildActivity(Host::class.java).setup().get()
    /**
     * Kept as a field so tests can read the board inputs the navigator passed on.
     */
    private val boards = Screens<BoardInput>()

    /**
     * Wraps a ready value in dagger's Lazy, because the navigator's constructor takes its
     * factories lazily.
     */
    private fun <T> lazyOf(value: T) = Lazy { value }

    /**
     * withEditor = false leaves the editor factory empty, so that screen is missing from the
     * build.
     */
    private fun navigator(withEditor: Boolean = true) = AppNavigatorImpl(activity,
        lazyOf(Optional.of(Screens<app.navigation.LibraryDestination>())), lazyOf(Optional.of(boards)),
        lazyOf(Optional.of(Screens<NoteDetailsInput>())),
        lazyOf(if (withEditor) Optional.of(Screens<NoteEditArguments>()) else Optional.empty()))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun boardOpensOverLibraryAndBackReturns() {
        val navigator = navigator()
        navigator.navigate(LibraryDestination())
        // The board input carries a created capture id built from the note's raw value.
        navigator.navigate(BoardDestination(ShowBoard(board, app.geo.FolderId(note.raw))))
        idle()
        // The board fragment gets the full arguments; the history keeps only the board.
        assertEquals(app.geo.FolderId(note.raw), (boards.opened.single() as ShowBoard).createdCaptureUuid)
        assertNull(((navigator.currentTarget as BoardDestination).arguments as ShowBoard).createdCaptureUuid)
        assertEquals(LibraryDestination(), navigator.previousTarget)
        // Only one fragment remains, so the library's fragment is not kept alongside the board's.
        assertEquals(1, activity.supportFragmentManager.fragments.size)

        // Back pops the board, which leaves the library as the only history entry.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(LibraryDestination(), navigator.currentTarget)
        assertNull(navigator.previousTarget)
    }

    @Test
    fun rebuildStacksTheEditorOverItsParents() {
        val navigator = navigator()
        // Rebuild mode, starting from an empty history, places the editor's parents beneath it.
        // The previous target is therefore a note details screen for the same board.
        navigator.navigate(NoteEditorDestination(EditNote(board, note, false)), NavigationMode.Rebuild)
        idle()
        assertEquals(board, (navigator.previousTarget as NoteDetailsDestination).arguments.boardUuid)
    }

    @Test
    fun upFromALoneRootOpensItsParent() {
        val navigator = navigator()
        // Reset leaves note details as the only entry. Up then has nothing to pop, so it opens the
        // board parent in its place and nothing remains behind it.
        navigator.navigate(NoteDetailsDestination(ShowBoardDestination(board, note, InitiatedFrom.WIDGET)), NavigationMode.Reset)
        navigator.navigateUp()
        idle()
        assertEquals(board, (navigator.currentTarget as BoardDestination).arguments.boardUuid)
        assertNull(navigator.previousTarget)
    }

    @Test
    fun screenMissingFromTheBuildIsRefused() {
        val navigator = navigator(withEditor = false)
        navigator.navigate(LibraryDestination(Dismissed))
        // Navigating to a destination whose factory is empty throws IllegalArgumentException, and
        // its message says the screen is not available.
        val error = assertThrows(IllegalArgumentException::class.java) {
            navigator.navigate(NoteEditorDestination(EditNote(board, note, true)))
        }
        assertEquals(true, error.message!!.contains("not available"))
    }
}
