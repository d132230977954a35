/*
 * Runs one of several board-container actions picked by caseIndex against a
 * BoardContainerFragment. Most branches first call checkBoardName and validateBoardNameCharacters,
 * and stop or navigate depending on their results. Other branches open a capture screen, prompt
 * for a review, go back, or rename the board. The rename path records a Board-Renamed analytics
 * event, queuing it under the tracker lock when no logger exists yet, and then renames.
 */
package app.board4

import app.analytics.AnalyticsTracker
import app.analytics.SingleValueEventAction
import app.navigation.BoardArguments
import app.navigation.CaptureDestination
import app.ui2.ImageTextConfig
import app.util2.logEvent
import app.util2.showFragment
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardContainerFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

internal suspend fun boardContainerActions(fragment: BoardContainerFragment, caseIndex: Int) {
    when (caseIndex) {
        0 -> {
            // Navigation up happens only when both checks return false.
            if (!BoardContainerFragment.checkBoardName(fragment)) {
                if (!BoardContainerFragment.validateBoardNameCharacters(fragment)) {
                    fragment.navigator.navigateUp()
                }
            }
        }

        1 -> {
            val result = fragment.viewModel.loadCaptures()
            // The capture count picks the screen: with none nothing opens, with exactly one its
            // details open directly, and with two or more the capture list for this board opens.
            when (result.size) {
                0 -> {
                }
                1 -> {
                    val firstNoteId = result.first()

                    fragment.pushFragment(
                        fragment.captureDetailsListener,
                        CaptureDestination(firstNoteId, false)
                    )
                }
                else -> {
                    fragment.pushFragment(
                        fragment.capturesListener,
                        BoardArguments(fragment.boardUuid)
                    )
                }
            }
        }

        2 -> {
            if (BoardContainerFragment.checkBoardName(fragment)) {
                return
            }

            val name = fragment.binding.nameInput.text.toString().trim()
            fragment.viewModel

            // The length is measured after trimming, so a 60-character name shows the error
            // dialog, whose end text quotes its first 10 characters, and does not navigate.
            if (name.length > 45) {
                val dialog = fragment.errorDialogResult
                val config = ImageTextConfig()
                config.setStartTextRes(R.string.board_name_too_long)
                val prefix = name.substring(0, 10)
                config.endText = fragment.getString(R.string.board_name_exceed_50_symbols, *arrayOf(prefix))

                dialog.showFragment(config, 0)
            }

            // Only names of at most 45 characters can navigate, and navigationPending is set
            // before navigateUp is called.
            if (name.length <= 45) {
                if (!BoardContainerFragment.validateBoardNameCharacters(fragment)) {
                    fragment.navigationPending = true
                    fragment.navigator.navigateUp()
                }
            }
        }

        3 -> {
            val rateReminder = fragment.reviewPrompter
            // Returns without prompting when the fragment has no activity.
            val activity = fragment.getActivity() ?: return
            rateReminder.promptForReview(activity)
        }

        4 -> {
            // A pending request blocks going back, and yield lets other waiting coroutines run
            // before navigating.
            if (fragment.pendingRequest != null) return

            yield()
            fragment.navigator.goBack()
        }

        5 -> {
            // Both checks run and their results are ignored.
            BoardContainerFragment.checkBoardName(fragment)
            BoardContainerFragment.validateBoardNameCharacters(fragment)
        }

        6 -> {
            // Waits one second first, and cancelling the coroutine during the wait ends this
            // branch before any check.
            delay(1000L)

            if (BoardContainerFragment.checkBoardName(fragment)) {
                return
            }

            BoardContainerFragment.validateBoardNameCharacters(fragment)
        }
        else -> {
            if (BoardContainerFragment.checkBoardName(fragment)) {
                return
            }

            val name = fragment.binding.nameInput.text.toString().trim()

            // Tracking
            val tracker = fragment.analytics as AnalyticsTracker
            // The board type is "SSC" only when a board is fetched and isSsc returns true,
            // otherwise it is empty.
            val boardType = if (fragment.fetchBoard()?.isSsc() == true) "SSC" else ""

            // A null enabled counts as enabled. The logger is read once without the lock, then
            // enabled and the logger are checked again inside the lock.
            if (tracker.enabled != false) run logging@{
                var logger = tracker.analytics

                if (logger == null) {
                    synchronized(tracker.lock) {
                        if (tracker.enabled == false) return@logging
                        logger = tracker.analytics

                        // With still no logger, the event is queued with its board type instead of
                        // being logged now.
                        if (logger == null) {
                            val e = IllegalArgumentException()

                            // Logger not ready yet: queue the event
                            tracker.pendingBlocks.add(
                                SingleValueEventAction(e, boardType, 2)
                            )
                            return@logging
                        }
                    }
                }

                // Both paths reaching here leave the logger non-null.
                logger!!.logEvent("Board-Renamed", "boardType" to boardType)
            }

            // The rename runs whether the event was logged, queued or skipped.
            BoardContainerFragment.renameBoard(fragment, name)


        }
    }
}
