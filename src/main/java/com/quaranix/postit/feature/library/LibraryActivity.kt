/*
 * Hosts the library screens and turns launch intents into calls on the injected navigator, which
 * owns the history stack and the fragment container. A fresh launch handles its intent in
 * onCreate. Later intents are stored by onNewIntent and handled on the next resume, then cleared
 * so each is handled once. onStart falls back to the board list when the navigator's history has
 * no current entry.
 */
package com.quaranix.postit.feature.library

import android.content.Intent
import android.os.Bundle
import javax.inject.Inject
import postit.android.app.common.ui.BaseActivity
import postit.android.app.common.ui.NoteNavigator
import postit.android.app.common.ui.navigation.LibraryTarget
import postit.android.app.feature.board.BoardNavigator
import postit.android.app.feature.library.BoardListFragment
import postit.android.app.feature.library.R
import postit.android.app.feature.notedetails.NoteDetailsNavigator

class LibraryActivity : BaseActivity(R.layout.activity_library) {

    @Inject lateinit var libraryActivityNavigator: NoteNavigator.LibraryNavigator
    @Inject lateinit var boardNavigator: BoardNavigator
    @Inject lateinit var noteDetailsNavigator: NoteDetailsNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the navigator's callback with this activity as lifecycle owner, so it only
        // receives back events while the activity is at least started; the navigator itself
        // enables or disables it based on history size.
        onBackPressedDispatcher.addCallback(this, (libraryActivityNavigator as LibraryActivityNavigator).backPressedCallback)

        // Only a fresh launch handles the intent here; after recreation the navigator restores its
        // history from saved state instead.
        if (savedInstanceState == null) {
            val intent = intent ?: return
            // When the intent is not consumed, returning here skips setIntent(null), so onResume
            // offers the same intent once more.
            if (!handleIntent(intent)) {
                return
            }
        }
        setIntent(null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is only stored here; onResume handles it, so navigation runs while the
        // activity is resumed.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Handle intents received while the Activity wasn't resumed.
        val intent = intent ?: return
        // The intent is cleared once handled, so it is not offered again on the next resume.
        handleIntent(intent)
        setIntent(null)
    }

    override fun onStart() {
        super.onStart()
        val entry = (libraryActivityNavigator as LibraryActivityNavigator).historyStack.peek()
        // An empty history, for example when nothing was restored and the intent pushed no target,
        // falls back to the board list.
        if (entry == null || entry.target == null) {
            (libraryActivityNavigator as LibraryActivityNavigator).resetToBoardList()
        }
    }

    /** @return Whether the intent was consumed */
    private fun handleIntent(intent: Intent): Boolean {
        // ACTION_MAIN is always reported as consumed, even when neither argument bundle is
        // present; any other action returns false after making sure the board list is showing.
        when (intent.action) {
            Intent.ACTION_MAIN -> {
                // Board arguments take precedence: when they are present, note arguments in the
                // same intent are ignored.
                val arguments: BoardNavigator.Arguments? = intent.extras?.getParcelable("com.quaranix.postit:BoardNavigator:arguments")
                if (arguments != null) {
                    val extras = intent.extras
                    val transitionData: NoteNavigator.BoardNavigation.TransitionData? =
                        extras?.getParcelable("com.quaranix.postit:BoardNavigator:captureTransitionData")
                    if (transitionData != null) extras?.remove("com.quaranix.postit:BoardNavigator:captureTransitionData")
                    (libraryActivityNavigator as LibraryActivityNavigator).navigateToTarget(
                        LibraryTarget.Board(arguments.boardUuid, arguments.board!!, transitionData)
                    )
                    return true
                }
                val noteArguments: NoteDetailsNavigator.Arguments? = intent.extras?.getParcelable("arguments")
                if (noteArguments != null) {
                    (libraryActivityNavigator as LibraryActivityNavigator).navigateToNote(noteArguments.boardUuid, noteArguments.noteUuid)
                    return true
                }
                return true
            }
            else -> {
                // When a BoardListFragment already fills the container, the reset is skipped, so
                // its fragment and the current history are kept.
                if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is BoardListFragment) {
                    (libraryActivityNavigator as LibraryActivityNavigator).resetToBoardList()
                }
                return false
            }
        }
    }
}
