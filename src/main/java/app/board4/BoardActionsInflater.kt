/*
 * Inflates the board actions dialog layout and returns its view binding, taking the inflater, an
 * optional parent and an attach flag.
 */
package app.board4

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.databinding.DialogBoardActionsBinding

internal object BoardActionsInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogBoardActionsBinding {
  override fun invoke(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    attach: Boolean
  ): DialogBoardActionsBinding {
    val root = inflater.inflate(R.layout.dialog_board_actions, parent, false)
    if (attach) {
      // The view is always inflated unattached and added here only on request, so parent must be
      // non-null whenever attach is true.
      parent!!.addView(root)
    }

    return DialogBoardActionsBinding.bind(root)
  }
}
