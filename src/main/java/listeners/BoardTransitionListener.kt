package listeners

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.quaranix.postit.feature.board.BoardFragment

/** Once the plus buttons have slid in, the board's padding is made room for them again. */
class BoardTransitionListener(private val fragment: BoardFragment) : TransitionListenerAdapter() {
    override fun onTransitionEnd(transition: Transition) {
        if (fragment.view != null) {
            fragment.updateBoardPadding(fragment.parentContract.insets)
        }
    }
}
