package ocr.screens

import android.content.DialogInterface
import com.quaranix.postit.feature.board.BoardView

/**
 * Positive button of the board's merge confirmation (kind 2): the dialog is no longer the board's
 * open popup, and the merge result is answered true.
 */
class MergeConfirmListener(val boardView: BoardView, val kind: Int, val action: (Any?) -> Any?) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            2 -> {
                boardView.titlePopup = null
                action.invoke(true)
            }
        }
    }
}
