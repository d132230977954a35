/*
 * Collects view model events into a kind-0 BoardStateCollector, which cancels the pending job on
 * some errors.
 */
package app.board4

import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment

suspend fun BoardActionsBottomSheetDialogFragment.collectBoardState() {
  viewModel.events.collect(
      BoardStateCollector(
          kind = 0,
          fragment = this,
      )
  )
}
