/*
 * Captures each view's unrotated screen bounds in both scenes. For a BoardView, it also fills the
 * shared boardRect with the screen area covered by its note groups, and fills scratchRect with the
 * board's whole area. Subclasses inherit this capture and provide the animators. boardRect and
 * scratchRect are overwritten on every BoardView capture, so they hold the most recent result.
 */
package com.quaranix.postit.feature.board

import android.graphics.RectF
import app.board4.NoteGroupView
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.transition.ThumbnailToBoardTransition
import androidx.transition.TransitionValues

/**
 * A base class for transition animations that deal with the [BoardView].
 */
abstract class AbsBoardTransition(val boardRect: RectF) : ThumbnailToBoardTransition() {

    /**
     * Holds the BoardView's full area in screen coordinates after a capture; nothing in this class
     * reads it back.
     */
    val scratchRect = RectF()

    /**
     * Only the screen bounds are compared to decide whether a view changed.
     */
    override fun getTransitionProperties(): Array<String> = arrayOf(PROPNAME_SCREEN_BOUNDS)

    /**
     * Capture the `boardRect` and `screenBounds` metrics
     */
    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        val rotate = view.rotation

        // Rotation is cleared while reading the location. Width and height include the view's own
        // scale but no parent scale.
        view.rotation = 0f
        val screenLocation = IntArray(2)
        view.getLocationOnScreen(screenLocation)
        view.rotation = rotate
        val left = screenLocation[0].toFloat()
        val top = screenLocation[1].toFloat()
        val right = left + view.width * view.scaleX
        val bottom = top + view.height * view.scaleY
        val screenBounds = RectF(left, top, right, bottom)
        ViewGeometry.putTransitionValue(transitionValues, PROPNAME_SCREEN_BOUNDS, screenBounds)
        if (view !is BoardView) {
            return
        }

        // Cleared so the union below starts fresh; union on an empty RectF takes the added
        // rectangle as it is.
        boardRect.setEmpty()
        // If the board has groups but none of them has notes, use the screen bounds of the view
        val board = view.board
        // Padded group interiors are unioned when there are no groups or at least one group holds
        // notes. If every group lacks notes, the view's screen bounds are used instead.
        if (board.groupsView.isEmpty() || board.groupsView.any { it.noteList.items.isNotEmpty() }) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child is NoteGroupView) {
                    // Child positions are in the board's scrolled content space, which is why the
                    // scroll is subtracted below.
                    boardRect.union(
                        child.left.toFloat() + child.paddingLeft,
                        child.top.toFloat() + child.paddingTop,
                        child.right.toFloat() - child.paddingRight,
                        child.bottom.toFloat() - child.paddingBottom,
                    )
                }
            }
        } else {
            boardRect.set(screenBounds)
        }

        // If the board is empty, just use the screen bounds
        if (boardRect.isEmpty) {
            // screenBounds is already in screen coordinates, so the conversion below is skipped.
            boardRect.set(screenBounds)
            return
        }

        // Convert the board rect and the board bounds into screen coordinates.
        boardRect.offset(-view.scrollX.toFloat(), -view.scrollY.toFloat())
        // The cast requires the BoardView to sit directly inside a CanvasView; any other parent
        // throws.
        val parent = view.parent as CanvasView
        parent.mapRectToView(boardRect, boardRect)
        val boardWidth = view.width.toFloat()
        val boardHeight = view.height.toFloat()
        scratchRect.set(0f, 0f, boardWidth, boardHeight)
        // The same mapping and offset are applied to the board's own size at the origin.
        parent.mapRectToView(scratchRect, scratchRect)
        val set = IntArray(2)
        parent.getLocationOnScreen(set)
        boardRect.offset(set[0].toFloat(), set[1].toFloat())
        scratchRect.offset(set[0].toFloat(), set[1].toFloat())
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    companion object {

        /**
         * This key differs from ScalingChangeBounds' keys, so the two transitions' captured values
         * do not collide.
         */
        private const val PROPNAME_SCREEN_BOUNDS = "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds"
    }
}
