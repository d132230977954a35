/*
 * Routes callbacks for the board container fragment through one handler per caseId. Each handler
 * takes an untyped input and casts it to the type its case expects. The cases cover board
 * visibility, NotesAdded actions, options picked from a sheet, share results, back presses, a
 * dialog's answer and toolbar menu items. Work that suspends is launched in one of the container's
 * coroutine scopes rather than run inline. Only the menu-item branch returns a meaningful value, a
 * Boolean; every other branch returns Unit.
 */
package app.board4

import android.view.MenuItem
import app.analytics.AnalyticsTracker
import app.analytics.ImageOrientation
import app.animation2.hideSoftInputMethod
import app.fragment.requireArgs
import app.navigation.BoardAction
import app.navigation.BoardsArguments
import app.navigation.BoardInput
import app.navigation.NotesAdded
import app.navigation.ShareResult
import app.ui2.ActionResult
import app.util2.showFragment
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import kotlinx.coroutines.launch

class BoardContainerHandler(
    private val boardContainer: BoardContainerFragment,
    private val caseId: Int
) : Function1<Any, Any> {

    /**
     * A wrong input type for the chosen caseId fails with ClassCastException, since each branch
     * casts without checking.
     */
    override fun invoke(input: Any): Any {
        when (caseId) {
            0 -> {
                val visible = input as Boolean

                // Views are refreshed only when visibility actually changes, so repeated equal
                // values do nothing.
                if (visible != boardContainer.isBoardVisible) {
                    boardContainer.isBoardVisible = visible
                    boardContainer.updateViewVisibility()
                }
            }
            1 -> {
                val action = input as BoardAction

                // Only NotesAdded is acted on; other BoardAction types fall through without
                // effect.
                when (action) {
                    is NotesAdded -> {
                        val actionFragment = boardContainer.childFragmentManager.findFragmentById(R.id.child_fragment_container)

                        // The child fragment is looked up on every call. Nothing happens if the
                        // container holds none or is not started, and the group selection runs in
                        // the board fragment's own createdScope.
                        if (actionFragment != null && boardContainer.isStarted()) {
                            val boardFragment = actionFragment as BoardFragment

                            boardFragment.createdScope.launch { boardFragment.selectGroup(action.group) }
                        }
                    }
                }
            }
            2 -> {
                val action = input as BoardAction

                when (action) {
                    is NotesAdded -> {
                        val actionFragment = boardContainer.childFragmentManager.findFragmentById(R.id.child_fragment_container)

                        if (actionFragment != null && boardContainer.isStarted()) {
                            val boardFragment = actionFragment as BoardFragment

                            boardFragment.createdScope.launch { boardFragment.selectGroup(action.group) }
                        }
                    }
                }
            }
            3 -> {
                val option = input as BoardOption
                // The sheet's option, by name.
                when (option) {
                    // This option is recognised but triggers no action in this handler.
                    BoardOption.OcrPerformed -> {}

                    BoardOption.ShowOriginalCaptures -> {
                        boardContainer.startedScope.launch { boardContainerActions(boardContainer, 1) }
                    }

                    BoardOption.CreateNewGroup -> {
                        // Because of the safe cast, a missing or differently typed child fragment
                        // creates no group, and so does a board view that has no board.
                        val fragment = boardContainer.childFragmentManager.findFragmentById(R.id.child_fragment_container) as? BoardFragment
                        fragment?.boardView?.let {
                            val board = it.board
                            if (board != null) {
                                (boardContainer.analytics as AnalyticsTracker).trackBoardEmptyGroupCreated(ImageOrientation.Menu)
                                board.createGroup(
                                    board.defaultGroupName(boardContainer.requireContext()),
                                    null
                                )
                            }
                        }
                    }

                    BoardOption.DuplicateBoard -> {
                        // The confirmation shows the duplicate message, with the duplicate action
                        // on top and cancel below.
                        val extras = ImageTextConfig().apply {
                            endText = boardContainer.getString(R.string.duplicate_message_board)
                            setTopTextRes(R.string.duplicateBoard_action)
                            setBottomTextRes(R.string.general_cancel_action)
                        }

                        boardContainer.duplicateBoardDialog.showFragment(extras, 0)
                    }
                }
            }
            4 -> {
                val shareResult = input as ShareResult
                // Other share results are ignored. After a completed board share, transitions are
                // reset before the follow-up action runs in viewCreatedScope.
                if (shareResult == ShareResult.BOARD_SHARED) {
                    boardContainer.resetFragmentTransitions()
                    boardContainer.viewCreatedScope.launch { boardContainerActions(boardContainer, 3) }
                }
            }
            5 -> {
                boardContainer.handleBackPress()
            }
            6 -> {
                val actionResult = input as ActionResult

                // Only a positive answer copies the board; any other result is ignored.
                if (actionResult.action == DialogResultCode.POSITIVE) {
                    boardContainer.startedScope.launch { boardContainer.copyBoard() }
                }
            }
            else -> {
                val item = input as MenuItem

                var handled = false

                // Menu items are ignored while the container is not started, so handled stays
                // false and the caller learns the item was not consumed.
                if (boardContainer.isStarted()) {
                    when (item.itemId) {
                        R.id.action_overflow -> {
                            // The keyboard is hidden first so it does not cover the board actions
                            // that open next.
                            boardContainer.binding.toolbar.hideSoftInputMethod()

                            boardContainer.showBoardActions()
                            handled = true
                        }
                        R.id.action_share -> {
                            val arguments = boardContainer.exportListener

                            val boardInput = boardContainer.requireArgs<BoardInput>()

                            // The export screen is pushed with a set holding only the current
                            // board's uuid, read from the fragment's required arguments.
                            boardContainer.pushFragment(arguments, BoardsArguments(setOf(boardInput.boardUuid)))
                            handled = true
                        }
                    }
                }

                return handled
            }
        }
        return Unit
    }
}
