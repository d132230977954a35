/*
 * Runs one of several suspend bodies against a BoardFragment, chosen by kind. Kinds 0 and 2
 * animate the capture image from the fragment's board args, and kind 0 first hides the parent
 * container's create button. Kind 1 records a capture-tap analytics event and then launches the
 * capture contract. Kind 3 loops to update the fullscreen state, and any other kind waits for the
 * board view before starting the postponed enter transition.
 */
package app.board4

import app.analytics.AnalyticsTracker
import app.analytics.PendingAnalyticsCall
import app.navigation.CaptureArguments
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import app.util2.C
import up.n
import xp.p

/**
 * Suspend bodies run for a [BoardFragment]; [kind] selects which one.
 */
class BoardSuspendLambda(
    val kind: Int,
    val fragment: BoardFragment,
) {
    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                val boardArgs = fragment.boardArgs
                if (boardArgs != null) {
                    (fragment.getParentContract() as BoardContainerFragment).hideCreateButton()
                    BoardFragment.animateCaptureImage(fragment, boardArgs, fragment.pendingSelectedGroup)
                }
            }

            1 -> {
                val board = p(fragment.getBoardViewModel().boardState)
                if (board != null) {
                    // Only an isSsc of exactly true gives "SSC"; false or null gives an empty
                    // string.
                    val boardType = if (board.isSsc == true) "SSC" else ""
                    val analytics = fragment.getAnalytics() as AnalyticsTracker
                    run track@{
                        if (analytics.enabled == false) return@track
                        // Without a tracker yet, the event is queued instead of logged
                        val tracker = analytics.tracker ?: synchronized(analytics.lock) {
                            if (analytics.enabled == false) return@track
                            analytics.tracker ?: run {
                                analytics.pendingEvents.add(PendingAnalyticsCall(IllegalArgumentException(), boardType, 11))
                                return@track
                            }
                        }
                        C(tracker, "Board-StartCaptureTapped", "boardType" to boardType)
                    }
                }
                // Capture launches even when the board state is null or the event was dropped.
                fragment.captureContract.launch(CaptureArguments("board", fragment.getBoardUuid()))
            }

            2 -> {
                val boardArgs2 = fragment.boardArgs
                if (boardArgs2 != null) {
                    BoardFragment.animateCaptureImage(fragment, boardArgs2, fragment.pendingSelectedGroup)
                }
            }

            3 -> {
                // Recomputes the fullscreen state on every update request, at most every 600 ms
                while (true) {
                    fragment.fullscreenUpdates.a()
                    val boardView = fragment.boardView
                    // The new value is the old one negated, held false while the board has groups
                    // and the group view exists. Example: false with no groups becomes true, then
                    // false on the next pass; a missing board view counts like no groups.
                    fragment.fullscreenState.value =
                        !fragment.fullscreenState.value && boardView?.board?.groupsView?.isEmpty() != true
                    n(600L)
                }
            }

            else -> {
                fragment.awaitBoardView()
                fragment.startPostponedEnterTransition()
            }
        }
    }
}
