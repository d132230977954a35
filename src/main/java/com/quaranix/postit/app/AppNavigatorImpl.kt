/*
 * Keeps a history of destinations whose head is the shown screen, and turns each change of that
 * history into a single fragment transaction. goBack and navigateUp change the history only
 * through modifyStack. modifyStack lets a caller edit the list in place, then compares it with a
 * snapshot taken beforehand. From that comparison it removes fragments of entries that left the
 * list, detaches covered fragments after saving their state, and adds or reattaches the top
 * fragment, building it from the matching factory when needed. HistoryEntry carries the per-screen
 * fragment, attached flag and saved state that these steps share, and every public member expects
 * the main thread.
 */
package com.quaranix.postit.app

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import androidx.fragment.app.FragmentActivity
import app.ui2.AppNavigator
import dagger.Lazy
import appsupport.MathUtils.getValue
import app.fragment.FragmentFactory
import app.navigation.BoardInput
import app.navigation.NoteDetailsInput
import app.navigation.NoteEditArguments
import app.navigation2.Destination
import app.navigation2.LibraryDestination
import app.navigation2.BoardDestination
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteEditorDestination
import app.navigation.ShowBoard
import app.navigation.ShowInbox
import app.navigation.ExistingBoardAction
import app.navigation.Dismissed
import app.navigation.PickNoteKey
import app.navigation.AddNoteToBoard
import app.navigation.CreateNote
import app.navigation.EditNote
import app.navigation.InitiatedFrom
import app.navigation.ShowBoardDestination
import app.support.AppUtils.Companion.assertMainThread
import java.util.LinkedList
import java.util.Optional

class AppNavigatorImpl(private val activity: FragmentActivity,
                                libraryContract: Lazy<out Optional<out FragmentFactory<app.navigation.LibraryDestination, *>>>,
                                boardContract: Lazy<out Optional<out FragmentFactory<BoardInput, *>>>,
                                noteDetailsContract: Lazy<out Optional<out FragmentFactory<NoteDetailsInput, *>>>,
                                noteEditorContract: Lazy<out Optional<out FragmentFactory<NoteEditArguments, *>>>)
    : AppNavigator {

    companion object {
        private const val BUNDLE_STATE_KEY = "com.quaranix.postit:AppNavigatorImpl"

        /**
         * Gives the screen that Up should show when the current screen is the root. For example,
         * editing a note resolves to that note's details on the same board, opened from the board.
         * An existing-board action passes its result key on to the library as a PickNoteKey.
         */
        fun resolveParentDestination(destination: Destination): Destination? = when(destination) {
            is LibraryDestination -> null // The root has no parent
            is BoardDestination -> when(val arguments = destination.arguments) {
                is ShowBoard -> LibraryDestination(Dismissed)
                is ShowInbox -> LibraryDestination(Dismissed)
                is ExistingBoardAction -> LibraryDestination(PickNoteKey(arguments.resultKey))
            }
            is NoteDetailsDestination -> BoardDestination(ShowBoard(destination.arguments.boardUuid))
            is NoteEditorDestination -> when(val a = destination.arguments) {
                is EditNote -> NoteDetailsDestination(ShowBoardDestination(a.boardUuid, a.noteUuid, InitiatedFrom.BOARD))
                is CreateNote -> LibraryDestination(Dismissed)
                is AddNoteToBoard -> BoardDestination(ShowBoard(a.boardUuid))
            }
        }
    }

    /**
     * Each factory is read through its Lazy on first use. An empty Optional means that destination
     * cannot be built, and modifyStack then throws.
     */
    private val libraryContract: Optional<out FragmentFactory<app.navigation.LibraryDestination, *>> by libraryContract
    private val boardContract: Optional<out FragmentFactory<BoardInput, *>> by boardContract
    private val noteDetailsContract: Optional<out FragmentFactory<NoteDetailsInput, *>> by noteDetailsContract
    private val noteEditorContract: Optional<out FragmentFactory<NoteEditArguments, *>> by noteEditorContract

    internal val fragmentManager = activity.supportFragmentManager
    /**
     * peek, element, push and pop all act on the head, so index 0 is the visible screen and index
     * 1 is the one below it.
     */
    internal val history = LinkedList<HistoryEntry>()
    /**
     * Registered once at construction and routes back presses to goBack while it is enabled; it is
     * kept enabled only while the history holds more than one entry.
     */
    private val backPressCallback: OnBackPressedCallback = activity.onBackPressedDispatcher.addCallback { goBack() }

    override val currentTarget: Destination?
        get() {
            assertMainThread()
            return history.peek()?.destination
        }

    override val currentFragment: NavigationTargetFragment<*>?
        get() {
            assertMainThread()
            return history.peek()?.fragment
        }

    init {
        activity.savedStateRegistry.registerSavedStateProvider(BUNDLE_STATE_KEY) {
            saveState()
        }

        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Syncs the callback with the history size at activity creation, so with a single
                // entry back presses are left to other handlers.
                backPressCallback.isEnabled = history.size > 1
            }
        })
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Fragments do not outlive the activity
                history.forEach { it.fragment = null }
            }
        })
    }

    override val previousTarget: Destination?
        get() {
            assertMainThread()
            // This is null when the history holds a single entry.
            return history.getOrNull(1)?.destination
        }

    override fun goBack() {
        assertMainThread()


        // Nothing is done once state is saved, because a commit at that point would throw. A back
        // stack that a caller's transaction pushed is unwound first, and the history changes only
        // when that stack was already empty.
        if (fragmentManager.isStateSaved || fragmentManager.popBackStackImmediate())
            return

        if (history.size > 1) {
            // Dropping the head lets modifyStack remove its fragment and reattach the screen
            // below, with animation.
            modifyStack(null, { it.pop() }, true)
        } else {
            // This is the root fragment so just finish the activity
            activity.supportFinishAfterTransition()
        }
    }

    override fun navigateUp() {
        assertMainThread()

        if (history.size > 1) {
            // Just pop the back stack by going back
            goBack()
        } else {
            // The root is showing so replace it with its parent
            modifyStack(null, { stack ->
                val parent = resolveParentDestination(stack.element().destination)
                // The library has no parent, so the list stays as it was. modifyStack then sees
                // nothing removed or detached and returns without a transaction.
                if (parent != null) {
                    // For example, a root showing note details on board X is replaced by board X,
                    // and the old entry's fragment is removed in the same transaction.
                    stack.pop()
                    stack.push(HistoryEntry(parent))
                }
            }, true)
        }
    }

    private fun saveState() : Bundle =
        Bundle()

    /**
     * builder edits the history in place and must leave it non-empty. transactionBuilder gets the
     * same transaction after the removals and additions, and animate turns on reordering and
     * shared element transitions.
     */
    fun modifyStack(transactionBuilder: ((FragmentTransaction) -> Unit)?,
                    builder: (LinkedList<HistoryEntry>) -> Unit,
                    animate: Boolean) {
        assertMainThread()

        // HistoryEntry keeps identity equality, so a freshly pushed entry for the same destination
        // still counts as new and the old one as removed.
        val oldEntries = history.toSet()

        // Build the new back stack
        builder(history)

        if (history.isEmpty())
            throw IllegalStateException("The history stack must not be empty")

        // Entries that left the stack, and entries below the top that are still attached
        val removed = (oldEntries - history).filter {
            // Entries that never received a fragment have nothing to remove.
            it.fragment != null
        }

        // These are still-attached entries below the new top, which must be detached; for example,
        // pushing a screen puts the previously shown entry here.
        val added = history.drop(1).filter {
            it.added
        }

        val top = history.element()

        // If nothing is actually changing only run the caller's transaction
        if (top.added && removed.isEmpty() && added.isEmpty()) {
            if (transactionBuilder != null) {
                val transaction = fragmentManager.beginTransaction()
                transaction.setReorderingAllowed(true)
                transactionBuilder(transaction)
                transaction.commit()
            }
            return
        }

        // This is the screen attached before the change, used as the transition source. It is null
        // when that screen is still the top.
        val previous = oldEntries.find { it.added }?.takeIf { it != top }

        // An existing fragment is reused. Otherwise the factory's result is cast, and only that
        // new fragment gets the setup below.
        val addedFragment = top.fragment ?: (when (val d = top.destination) {
            is LibraryDestination -> {
                libraryContract.orElse(null)?.createFragment(d.arguments)
            }
            is BoardDestination -> {
                val arguments = d.arguments

                // Keep only the board's UUID in the history entry
                if (arguments is ShowBoard) {
                    // The fragment is still created with the full arguments, so only this first
                    // creation sees the capture data. A later rebuild from the entry gets the
                    // stripped copy.
                    top.destination = BoardDestination(
                            arguments.copy(boardUuid = arguments.boardUuid, createdCaptureUuid = null, captureTransitionData = null))
                }

                boardContract.orElse(null)?.createFragment(arguments)
            }
            is NoteDetailsDestination -> {
                noteDetailsContract.orElse(null)?.createFragment(d.arguments)
            }
            is NoteEditorDestination -> {
                noteEditorContract.orElse(null)?.createFragment(d.arguments)
            }
        } as NavigationTargetFragment<*>?)?.apply {
            // The state saved when this entry was last detached is restored here; it is null on a
            // first visit.
            this.setInitialSavedState(top.savedState)

            val lifecycle = lifecycle
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_CREATE) {
                        // The observer removes itself and clears the stored state, so that state
                        // is applied to one creation only.
                        lifecycle.removeObserver(this)
                        // The saved state has been handed to the new fragment
                        top.savedState = null
                    }
                }
            })
        }

        // Make sure the added fragment is not null
        if (addedFragment == null)
            // This is reached when the factory Optional is empty or the factory returns null.
            throw IllegalArgumentException("Target ${top.destination} is not available in this version of the app")

        // Apply shared element transitions
        val previousFragment = previous?.fragment
        // Transition data comes from the covered fragment only when animating and that fragment
        // still exists. Otherwise both fragments' transitions are reset.
        val transitionData = if (animate && previousFragment != null) {
            previousFragment.createViewModel(top.destination)
        } else {
            top.fragment?.resetFragmentTransitions()
            previousFragment?.resetFragmentTransitions()
            null
        }

        if (transitionData != null) {
            // The flag is captured now, before the coroutine runs. Only a fragment that has no
            // view yet postpones its enter transition, and navigateTo receives the same flag.
            val viewNotCreated = addedFragment.view == null
            addedFragment.lifecycleScope.launchWhenCreated {
                if (viewNotCreated) {
                    addedFragment.postponeEnterTransition()
                }
                // The shown screen gets the covered screen's return target once its view is up.
                addedFragment.lifecycle.withStarted { addedFragment.navigateTo(transitionData.result, viewNotCreated) }
            }
        }

        // Commit the fragment removals/additions
        val transaction = fragmentManager.beginTransaction()
        // Shared element transitions in fragment transactions need reordering allowed, so it is
        // tied to animate.
        transaction.setReorderingAllowed(animate)

        // Removed entries are fully reset, so if one is pushed again later it starts from scratch.
        removed.forEach { entry ->
            transaction.remove(checkNotNull(entry.fragment))
            entry.fragment = null
            entry.savedState = null
            entry.added = false
        }

        added.forEach { entry ->
            val coveredFragment = checkNotNull(entry.fragment)

            // Save the fragment state before detaching it
            if (coveredFragment.isAdded)
                // This saved state is used only if the fragment has to be recreated later, for
                // example after the activity is destroyed; a plain reattach keeps the same
                // instance.
                entry.savedState = fragmentManager.saveFragmentInstanceState(coveredFragment)

            transaction.detach(coveredFragment)
            entry.added = false
        }

        if (!top.added) {
            // A detached fragment is a previously covered screen coming back. Any other fragment
            // is new and is added to the container under the entry's tag.
            if (addedFragment.isDetached) {
                transaction.attach(addedFragment)
            } else {
                transaction.add(R.id.fragment_container, addedFragment, top.tag)
            }

            if (top.fragment == null)
                top.fragment = addedFragment

            top.added = true

            // This checks that a reused entry fragment is the very one just attached.
            check(top.fragment === addedFragment)
        }

        // Shared element transition data needs to be applied to the fragment in the same transaction
        transitionData?.sharedElements?.forEach { view ->
            transaction.addSharedElement(view, view.transitionName)
        }

        // The caller's changes run last, so they can add the transaction to the back stack that
        // goBack unwinds first.
        transactionBuilder?.invoke(transaction)

        transaction.commit()

        // The callback is resynced after every real change.
        backPressCallback.isEnabled = history.size > 1
    }

    /**
     * Holds one screen's state across stack changes. destination and fragment can be set only
     * inside the module, and tag is null unless someone assigns it.
     */
    class HistoryEntry internal constructor(destination: Destination) {
        var destination: Destination = destination
            internal set

        var tag: String? = null

        var fragment: NavigationTargetFragment<*>? = null
            internal set

        /**
         * This is true while the entry's fragment is attached in the container. Only the top entry
         * should be left with it set after modifyStack.
         */
        var added: Boolean = false

        /**
         * This is kept from detach until the fragment is next created, then cleared once that
         * fragment reaches ON_CREATE.
         */
        var savedState: Fragment.SavedState? = null
    }
}
