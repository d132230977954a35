/*
 * Keeps the library's navigation history as a stack of target entries and shows the fragment for
 * whichever entry is on top in the activity's single container. The navigation methods first edit
 * the stack and then call navigateToTopOfStack, which builds the fragment, restores any state
 * stored on its entry, and enables the back callback only while more than one entry exists. When a
 * fragment is left, its instance state is stored on its own entry, so returning to that entry
 * restores things like scroll position. The stack survives recreation through the saved-state
 * registry: it is written as a parcelable list and read back when the activity's lifecycle reaches
 * onCreate.
 */
package com.quaranix.postit.feature.library

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import b.f.a.c.v.z_2
import javax.inject.Inject
import postit.android.app.common.ui.NoteNavigator
import postit.android.app.common.ui.NoteNavigatorImpl
import postit.android.app.common.ui.navigation.LibraryTarget
import postit.android.app.common.ui.navigation.SharedElementFragment
import postit.android.app.feature.board.BoardFragment
import postit.android.app.feature.board.BoardNavigator
import postit.android.app.feature.detail.DetailFragmentFactory
import postit.android.app.feature.library.BoardListFragment
import postit.android.app.feature.library.R
import postit.android.app.feature.notedetails.NoteDetailsFragment
import postit.android.app.feature.notedetails.NoteDetailsNavigator
import postit.android.app.model.BoardUuid
import postit.android.app.model.NoteEntity
import s.b.k.n
import java.util.Deque
import java.util.LinkedList

/**
 * host is only used to reach the fragment factory for Detail targets.
 */
class LibraryActivityNavigator @Inject constructor(
    private val host: NoteNavigator,
    activity: LibraryActivity
) : NoteNavigator.LibraryNavigator {

    private val fragmentManager: FragmentManager = activity.supportFragmentManager

    /**
     * push, pop and peek all work on the head. Entries are also changed in place: their savedState
     * is set and cleared, and Board targets lose their transitionData after being shown.
     */
    val historyStack: Deque<HistoryEntry> = LinkedList() // The first element is the current entry

    /**
     * Starts disabled; while it is disabled, back events go to other callbacks or to the
     * activity's default handling.
     */
    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            navigateBack()
        }
    }

    init {
        // The provider runs whenever the activity saves state; the ArrayList copy keeps head-first
        // order, so the addLast loop on restore rebuilds the same top entry.
        activity.savedStateRegistry.registerSavedStateProvider(STATE_KEY) {
            Bundle().apply {
                putParcelableArrayList(STATE_KEY_BACKSTACK, ArrayList(historyStack))
            }
        }

        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Returns null on a first launch, which leaves the stack empty; the consumed state
                // is removed from the registry, so it is only read once.
                val savedState = activity.savedStateRegistry.consumeRestoredStateForKey(STATE_KEY)
                val historyStack = savedState?.getParcelableArrayList<HistoryEntry>(STATE_KEY_BACKSTACK)
                if (historyStack != null) {
                    for (element in historyStack) {
                        this@LibraryActivityNavigator.historyStack.addLast(element)
                    }
                }

                // For example, a restored stack of [Board, BoardList] enables back, while a single
                // BoardList entry leaves it disabled.
                backPressedCallback.isEnabled = this@LibraryActivityNavigator.historyStack.size > 1
            }
        })
    }

    override fun navigateBack(): Boolean {
        // Committing the replace transaction after state has been saved throws, so back is
        // declined instead.
        if (fragmentManager.isStateSaved) { // Don't navigate back if the host is stopped
            return false
        } else if (n.x1(fragmentManager)) { // Handled elsewhere; consume the event
            return true
        } else if (historyStack.size < 2) { // Can't navigate back at root
            return false
        }

        // For example, [Note, Board, BoardList] becomes [Board, BoardList], and the Board fragment
        // is rebuilt from the state saved on its entry when it was left.
        historyStack.pop() // remove the current entry
        navigateToTopOfStack(true)

        return true
    }

    /**
     * Navigates to the given board, keeping the board list as the base of the history.
     */
    override fun navigateToBoard(boardUuid: BoardUuid) {
        navigateToTarget(LibraryTarget.Board(boardUuid))
    }

    /**
     * Keeps Board targets directly above a BoardList entry. Everything above the nearest BoardList
     * is discarded, a BoardList is added if none is found, and then the board is pushed. Example:
     * [Note, Board A, BoardList] with target Board B becomes [Board B, BoardList].
     */
    fun navigateToTarget(target: LibraryTarget.Board) {
        if (historyStack.peek()?.target == target) return

        var foundStackElement = false
        // Keep stack until the next boardsList
        while (!historyStack.isEmpty()) {
            if (historyStack.peek()?.target is LibraryTarget.BoardList) {
                foundStackElement = true;
                break;
            } else {
                historyStack.pop()
            }
        }

        if (!foundStackElement) { // Reset the stack to board list
            historyStack.push(HistoryEntry(LibraryTarget.BoardList))
        }

        // The container still shows the fragment from before the pops; its state is saved onto the
        // BoardList entry now on top only when that fragment is a BoardListFragment.
        val currentFragment: Fragment? = fragmentManager.findFragmentById(R.id.fragment_container)

        // Save the scroll position since state might get lost when popping the fragment
        if (currentFragment is BoardListFragment) {
            val entryState = historyStack.peek()!!
            entryState.savedState = fragmentManager.saveFragmentInstanceState(currentFragment)
        }

        historyStack.push(HistoryEntry(target))
        // Targets that carry a board object, such as those built from a launch intent, are shown
        // without animation; navigateToBoard passes only a UUID, so it animates.
        navigateToTopOfStack(target.board == null)
    }

    /**
     * When the board list isn't showing, the history is cleared, so pushTarget sees an empty stack
     * and shows it without animation; when it is showing, pushTarget returns early if BoardList is
     * already on top.
     */
    override fun resetToBoardList() {
        if (fragmentManager.findFragmentById(R.id.fragment_container) !is BoardListFragment) {
            historyStack.clear()
        }
        pushTarget(LibraryTarget.BoardList)
    }

    override fun navigateToNote(boardUuid: BoardUuid, noteUuid: NoteEntity) {
        pushTarget(LibraryTarget.Note(boardUuid, noteUuid))
    }

    /**
     * Unlike navigateToTarget, this is a plain push: a Note is stacked on top of whatever is
     * current.
     */
    private fun pushTarget(target: LibraryTarget) {
        if (historyStack.peek()?.target == target) { // Same as current target, don't add to history
            return
        }

        val currentFragment: Fragment? = fragmentManager.findFragmentById(R.id.fragment_container)

        // Save the state since it might get lost when popping the fragment
        val previousEntry = historyStack.peek()
        // With an empty history or an empty container there is no state to save; animation is used
        // only if a previous entry existed.
        if (previousEntry == null || currentFragment == null) {
            historyStack.push(HistoryEntry(target))
            navigateToTopOfStack(previousEntry != null)
            return
        }

        // The outgoing fragment's state goes onto the entry that will sit beneath the new one and
        // is restored when back pops to it.
        previousEntry.savedState = fragmentManager.saveFragmentInstanceState(currentFragment)
        historyStack.push(HistoryEntry(target))
        navigateToTopOfStack(true)
    }

    private fun navigateToTopOfStack(animate: Boolean) {
        val currentFragment: Fragment? = fragmentManager.findFragmentById(R.id.fragment_container)
        // Callers must push an entry before calling; an empty stack throws.
        val entry = historyStack.peek()
            ?: throw IllegalStateException("Attempted to navigate to top of empty stack")
        val fragmentTransaction = fragmentManager.beginTransaction()
        val newFragment: Fragment
        val arguments: Bundle?
        val target = entry.target
        when (target) {
            is LibraryTarget.BoardList -> {
                arguments = null
                newFragment = BoardListFragment()
            }

            is LibraryTarget.Board -> {
                // Uses the same extra keys that LibraryActivity reads from launch intents.
                arguments = bundleOf(
                    "com.quaranix.postit:BoardNavigator:arguments" to BoardNavigator.Arguments(target.boardUuid, target.board),
                    "com.quaranix.postit:BoardNavigator:captureTransitionData" to target.transitionData
                )
                newFragment = BoardFragment().apply {
                    this.arguments = arguments
                }
                // Because the target object stays in the entry, returning to this entry later
                // builds the fragment with null transition data.
                target.transitionData = null // The capture transition is only played once
            }

            is LibraryTarget.Note -> {
                arguments = bundleOf(
                    "arguments" to NoteDetailsNavigator.Arguments(target.boardUuid, target.noteUuid)
                )
                newFragment = NoteDetailsFragment().apply {
                    this.arguments = arguments
                }
            }

            is LibraryTarget.Detail.Empty, is LibraryTarget.Detail.Board, is LibraryTarget.Detail.Note -> {
                arguments = null
                // Relies on host being a NoteNavigatorImpl whose fragmentFactory is a
                // DetailFragmentFactory; otherwise these casts throw ClassCastException.
                val factory: DetailFragmentFactory = (host as NoteNavigatorImpl).fragmentFactory as DetailFragmentFactory
                newFragment = when (target) {
                    is LibraryTarget.Detail.Empty -> factory.create(DetailFragmentFactory.Request.Empty)
                    is LibraryTarget.Detail.Board -> factory.create(DetailFragmentFactory.Request.Board(target.boardUuid, target.draft))
                    else -> factory.create(DetailFragmentFactory.Request.Note(
                        (target as LibraryTarget.Detail.Note).boardUuid,
                        target.noteUuid,
                        target.editable
                    ))
                }
            }
        }

        // A null savedState gives a fresh fragment. It is cleared right after being applied, so
        // stale state is not reused the next time this entry is shown.
        newFragment.setInitialSavedState(entry.savedState)
        entry.savedState = null

        // Shared element transitions between fragments need reordering allowed, so it is enabled
        // only for animated navigation.
        fragmentTransaction.setReorderingAllowed(animate)
        fragmentTransaction.replace(R.id.fragment_container, newFragment)

        // Shared elements exist only when the outgoing fragment implements SharedElementFragment
        // and returns elements for this target; each view is paired with its own transitionName.
        if (animate) {
            (currentFragment as? SharedElementFragment)?.sharedElements(target)?.let { sharedElements ->
                sharedElements.views.forEach { fragmentTransaction.addSharedElement(it, it.transitionName) }
                // launchWhenStarted defers this block until the new fragment is at least STARTED.
                newFragment.lifecycleScope.launchWhenStarted {
                    z_2.y(newFragment)
                    (newFragment as SharedElementFragment).onSharedElementsReady(sharedElements.transitionData) // Shared element transition fragments have to be SharedElementFragments
                }
            }
        }

        fragmentTransaction.commit()
        // Recomputed after every navigation, so back is intercepted only while there is an entry
        // to pop.
        backPressedCallback.isEnabled = historyStack.size > 1
    }

    /**
     * With history, up behaves like back. At the root, the single entry is replaced by its logical
     * parent, for example Note(b, n) becomes Board(b), so the stack stays one entry long and back
     * stays disabled. An empty history returns true and changes nothing.
     */
    override fun navigateUp(): Boolean {
        if (historyStack.size > 1) {
            return navigateBack()
        }

        val popEntry = historyStack.poll() ?: return true
        val entryCompat: LibraryTarget = when (val poppedTarget = popEntry.target) {
            // Current note -> board
            is LibraryTarget.Note -> LibraryTarget.Board(poppedTarget.boardUuid)
            // Current detail -> matching library screen
            is LibraryTarget.Detail.Note -> LibraryTarget.Note(poppedTarget.boardUuid, poppedTarget.noteUuid)
            is LibraryTarget.Detail.Board -> LibraryTarget.Board(poppedTarget.boardUuid)
            is LibraryTarget.Detail.Empty -> LibraryTarget.BoardList
            // Current board -> board list
            is LibraryTarget.Board, LibraryTarget.BoardList -> LibraryTarget.BoardList
        }

        historyStack.push(HistoryEntry(entryCompat))
        navigateToTopOfStack(true)
        return true
    }

    /**
     * An entry of the navigation history: the target and the saved state of its fragment.
     */
    data class HistoryEntry(
        val target: LibraryTarget,
        var savedState: Fragment.SavedState? = null
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * The write order, target then savedState, must match the read order in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(target, flags)
            parcel.writeParcelable(savedState, flags)
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<HistoryEntry> = HistoryEntryCreator()
        }

        class HistoryEntryCreator : Parcelable.Creator<HistoryEntry> {
            override fun createFromParcel(parcel: Parcel): HistoryEntry {
                // The target is asserted non-null, while savedState may be null; HistoryEntry's
                // class loader is used to resolve the parcelled classes.
                return HistoryEntry(
                    parcel.readParcelable(HistoryEntry::class.java.classLoader)!!,
                    parcel.readParcelable(HistoryEntry::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<HistoryEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * STATE_KEY registers the provider in the saved-state registry; STATE_KEY_BACKSTACK names
         * the list inside its bundle.
         */
        private const val STATE_KEY = "com.quaranix.postit:LibraryActivityNavigator"
        private const val STATE_KEY_BACKSTACK = "com.quaranix.postit:LibraryActivityNavigator:historyStack"
    }
}
