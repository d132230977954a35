package app.board4

import android.view.MenuItem
import app.analytics.AnalyticsSource
import app.animation2.hideSoftInputMethod
import app.dialog.DialogState
import app.groups.defaultGroupName
import app.ktx.showDialog
import app.ktx.showOverflowMenu
import app.navargs.BitmapFlowBuilder
import app.navigation.BoardAction
import app.navigation.BoardsArguments
import app.navigation.ImageData
import app.navigation.NavigationHost
import app.navigation.NotesAdded
import app.navigation.ShareResult
import app.tasks.ArgsHolder
import app.ui2.ActionResult
import app.ui2.DialogResultCode
import app.ui2.ImageTextConfig
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import kotlinx.coroutines.launch

/**
 * One callback shared by several board container events; caseId picks the handler and fixes what
 * type the input must be cast to.
 */
class BoardContainerHandler(
    private val boardContainer: BoardContainerFragment,
    private val caseId: Int
) : Function1<Any, Any> {

    /**
     * Returns Unit for every case except menu items, which return whether the item was handled.
     */
    override fun invoke(input: Any): Any {
        when (caseId) {
            0 -> {
                val visible = input as Boolean

                // The view is updated only when visibility actually changes.
                if (visible != boardContainer.isBoardVisible) {
                    boardContainer.isBoardVisible = visible
                    boardContainer.updateViewVisibility()
                }
            }
            1 -> {
                val action = input as BoardAction

                when (action) {
                    is NotesAdded -> {
                        val actionFragment = boardContainer.boardSlot.fragment

                        // Notes are routed to the board fragment only when one is attached and the
                        // container is started; otherwise the action is dropped.
                        if (actionFragment != null && boardContainer.isStarted()) {
                            val boardFragment = actionFragment as BoardFragment

                            boardFragment.createdScope.launch(block = ArgsHolder(boardFragment, action.group, null, 18))
                        }
                    }
                    NavigationHost -> {}
                }
            }
            2 -> {
                val action = input as BoardAction

                when (action) {
                    is NotesAdded -> {
                        val actionFragment = boardContainer.boardSlot.fragment

                        if (actionFragment != null && boardContainer.isStarted()) {
                            val boardFragment = actionFragment as BoardFragment

                            boardFragment.createdScope.launch(block = ArgsHolder(boardFragment, action.group, null, 18))
                        }
                    }
                    NavigationHost -> {}
                }
            }
            3 -> {
                val option = input as BoardOverflowOption
                // Dispatches on the option's ordinal, so reordering BoardOverflowOption changes
                // which branch runs.
                when (option.ordinal) {
                    0 -> {}

                    1 -> {
                        boardContainer.startedScope.launch(block = BoardContainerAction(boardContainer, null, 1))
                    }

                    2 -> {
                        val fragment = boardContainer.boardSlot.fragment as? BoardFragment
                        fragment?.boardView?.let {
                            val board = it.board
                            // The group is created and tracked only when the board view holds a
                            // board.
                            if (board != null) {
                                boardContainer.analytics.trackBoardEmptyGroupCreated(AnalyticsSource.OverflowMenu)
                                board.createGroup(
                                    board.defaultGroupName(boardContainer.requireContext()),
                                    null
                                )
                            }
                        }
                    }

                    3 -> {
                        val extras = ImageTextConfig().apply {
                            setEndText(boardContainer.getString(R.string.duplicate_message_board))
                            setTopTextRes(R.string.duplicateBoard_action)
                            setBottomTextRes(R.string.general_cancel_action)
                        }

                        showDialog(boardContainer.dialogState.value as DialogState, extras)
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }
            4 -> {
                val shareResult = input as ShareResult
                // Only a completed board share resets transitions and continues the flow.
                if (shareResult == ShareResult.BOARD_SHARED) {
                    boardContainer.resetFragmentTransitions()
                    boardContainer.viewCreatedScope.launch(block = BoardContainerAction(boardContainer, null, 3))
                }
            }
            5 -> {
                boardContainer.handleBackPress()
            }
            6 -> {
                val actionResult = input as ActionResult

                // Only a positive dialog answer continues; cancel and other results do nothing.
                if (actionResult.action == DialogResultCode.POSITIVE) {
                    boardContainer.startedScope.launch(block = BoardContainerAction(boardContainer, null, 2))
                }
            }
            else -> {
                val item = input as MenuItem

                var handled = false

                // Menu items are ignored until the container is started, and then report
                // unhandled.
                if (boardContainer.isStarted()) {
                    when (item.itemId) {
                        R.id.action_overflow -> {
                            // The keyboard is hidden first so it does not cover the overflow menu.
                            boardContainer.binding3.toolbar.hideSoftInputMethod()

                            boardContainer.bindingDelegate.showOverflowMenu()
                            handled = true
                        }
                        R.id.action_share -> {
                            val arguments = boardContainer.boardArgs

                            val imageData = BitmapFlowBuilder.bottomBarSpace<ImageData>(boardContainer)

                            boardContainer.pushFragment(arguments, BoardsArguments(arrayOf(imageData.toItemId()).toList()))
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
