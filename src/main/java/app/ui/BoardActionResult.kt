package app.ui

import androidx.core.os.bundleOf
import app.board4.BoardOption
import app.ui.util.BooleanStrings.Companion.getRequestKey
import app.util.NAV_RESULT_KEY
import com.quaranix.postit.feature.board.BoardActionsBottomSheetDialogFragment

/** The option picked in the board's actions sheet, as the sheet's result under its request key. */
fun BoardActionsBottomSheetDialogFragment.setBoardActionResult(option: BoardOption) {
    parentFragmentManager.setFragmentResult(checkNotNull(getRequestKey()), bundleOf(NAV_RESULT_KEY to option))
}
