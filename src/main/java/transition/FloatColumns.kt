package transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.feature.board.BoardView
import com.quaranix.postit.feature.board.ThumbnailToBoardTransitionImpl

/**
 * End of the thumbnail-to-board animation: the board view leaves the scene's overlay and goes back
 * into its canvas with scale, translation and alpha reset; a cancelled animation ends the same
 * way.
 */
class FloatColumns(
    val transition: ThumbnailToBoardTransitionImpl,
    val boardView: BoardView,
    val canvasView: CanvasView,
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        onAnimationEnd(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        ThumbnailToBoardTransitionImpl.resetViewTree(boardView)
        (boardView.parent as? ViewGroup)?.removeView(boardView)
        canvasView.addView(boardView)
        boardView.translationX = 0f
        boardView.translationY = 0f
        boardView.alpha = 1f
    }
}
