/*
 * Animates a BoardView between a thumbnail's on-screen bounds and its full board position, in
 * either direction. The side of the transition that holds the BoardView sets the direction, and
 * the thumbnail bounds come from the other side's values under the shared screenBounds key. A
 * uniform fit scale and letterbox offsets map the unscaled board into those bounds. The board is
 * then moved into the sceneRoot overlay and given its starting scale, translation and alpha. The
 * returned AnimatorSet animates translation, scale and alpha together and carries a FloatColumns
 * listener. The companion resetViewTree puts scale 1 back on a whole view hierarchy.
 */
package com.quaranix.postit.feature.board

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import app.animation2.SCALE_TAG_KEY
import viewutil.getScale
import viewutil.setScale
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.common.ui.canvasview.CanvasView
import app.math.MathUtils
import transition.FloatColumns

class ThumbnailToBoardTransitionImpl(boardRect: RectF) : AbsBoardTransition(boardRect) {

    companion object {
        @JvmStatic
        fun resetViewTree(view: View) {
            // Sets scale 1 on this view, then recurses depth-first into each child; a non-group
            // view stops after its own reset.
            setScale(view, 1f)
            if (view !is ViewGroup) return
            var index = 0
            while (index < view.childCount) {
                // A null child at an index below childCount is reported as
                // IndexOutOfBoundsException instead of being skipped.
                resetViewTree(view.getChildAt(index++) ?: throw IndexOutOfBoundsException())
            }
        }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // A board with no area would make the true board size zero and the later ratios divide by
        // zero, so no animation is made.
        if (boardRect.width() <= 0 || boardRect.height() <= 0) return null

        val directionForward: Boolean
        val screenRectEnd: RectF
        val boardViewEnd: BoardView

        val endView = endValues?.view
        // The BoardView is the end view when entering the board, so the thumbnail bounds are read
        // from the start values.
        if (endView is BoardView) {
            if (startValues == null) return null
            directionForward = true
            boardViewEnd = endView
            screenRectEnd = ViewGeometry.getTransitionValue(startValues, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF?
                ?: return null
        } else {
            val startView = startValues?.view
            // Leaving the board is the mirror case: the BoardView is the start view and the
            // thumbnail bounds come from the end values.
            if (startView is BoardView && endValues != null) {
                directionForward = false
                screenRectEnd = ViewGeometry.getTransitionValue(endValues, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF?
                    ?: return null
                boardViewEnd = startView
            } else {
                return null
            }
        }

        // A board with no parent gets no animation; the cast expects the parent to be a
        // CanvasView.
        val canvasView = boardViewEnd.parent as CanvasView? ?: return null

        // boardRect is measured at the board's current scale, so dividing by it gives the unscaled
        // size; for example, width 500 at scale 0.5 gives 1000.
        val boardScaleEnd = getScale(boardViewEnd)
        val trueBoardWidthEnd = boardRect.width() / boardScaleEnd
        val trueBoardHeightEnd = boardRect.height() / boardScaleEnd

        // The smaller of the width and height ratios fits the whole board inside the thumbnail.
        // For a 200x100 thumbnail and a 1000x1000 board, the ratios are 0.2 and 0.1, so fitYAxis
        // is true and the scale stays 0.1.
        val thumbnailScales = screenRectEnd.width() / trueBoardWidthEnd
        var defaultScale = screenRectEnd.height() / trueBoardHeightEnd
        val fitYAxis = defaultScale < thumbnailScales

        val aspectX: Float
        val aspectY: Float

        if (fitYAxis) {
            // Fit Y axis
            aspectX = (thumbnailScales - defaultScale) * trueBoardWidthEnd / 2
            aspectY = 0f
        } else {
            // Fit X axis
            aspectY = (defaultScale - thumbnailScales) * trueBoardHeightEnd / 2
            // Here the width ratio is the smaller one, so it becomes the scale and the spare
            // height is split above and below.
            defaultScale = thumbnailScales
            aspectX = 0f
        }

        // Read before the overlay add, because adding to a ViewGroupOverlay takes the view out of
        // its current parent.
        val isAttachedToWindow = boardViewEnd.isAttachedToWindow
        sceneRoot.overlay.add(boardViewEnd)

        val window = IntArray(2)
        sceneRoot.getLocationOnScreen(window)
        val parentScreenX = window[0]
        val parentScreenY = window[1]

        // A detached board has no valid on-screen top. Its top is shifted to the board-side screen
        // bounds, plus the canvas scroll, relative to sceneRoot.
        if (!isAttachedToWindow) {
            val startViewValuesScreenRect = ViewGeometry.getTransitionValue(
                if (directionForward) endValues else startValues,
                "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds"
            ) as RectF
            val correctTop = MathUtils.round(startViewValuesScreenRect.top) + canvasView.scrollY
            boardViewEnd.offsetTopAndBottom(correctTop - boardViewEnd.top - parentScreenY)
        }

        // This is the thumbnail-side translation. It starts from the letterboxed thumbnail left in
        // sceneRoot coordinates and subtracts the view's left. It also subtracts the shift from
        // scaling about the view centre and the gap between the centres of boardRect and
        // scratchRect, converted from board scale to thumbnail scale.
        val toX =
            (screenRectEnd.left + aspectX) - parentScreenX - boardViewEnd.left - ((boardViewEnd.width - trueBoardWidthEnd) * defaultScale / 2) -
                (boardRect.centerX() - scratchRect.centerX()) * defaultScale / boardScaleEnd
        val toY =
            (screenRectEnd.top + aspectY) - parentScreenY - boardViewEnd.top - ((boardViewEnd.height - trueBoardHeightEnd) * defaultScale / 2) -
                (boardRect.centerY() - scratchRect.centerY()) * defaultScale / boardScaleEnd

        // On the board side, the translation only cancels the canvas scroll.
        val fromX = 0f - canvasView.scrollX
        val fromY = 0f - canvasView.scrollY

        val startBoardScale: Float
        val endBoardScale: Float
        val startBoardTranslateX: Float
        val endBoardTranslateX: Float
        val startBoardTranslateY: Float
        val endBoardTranslateY: Float
        val startAlpha: Float
        val endAlpha: Float

        // Forward starts at the thumbnail and fades in; reverse starts at the board and fades out
        // toward the thumbnail.
        if (directionForward) {
            startBoardScale = defaultScale
            endBoardScale = boardScaleEnd

            startBoardTranslateX = toX
            endBoardTranslateX = fromX

            startBoardTranslateY = toY
            endBoardTranslateY = fromY

            startAlpha = 0f
            endAlpha = 1f
        } else {
            startBoardScale = boardScaleEnd
            endBoardScale = defaultScale

            startBoardTranslateX = fromX
            endBoardTranslateX = toX

            startBoardTranslateY = fromY
            endBoardTranslateY = toY

            startAlpha = 1f
            endAlpha = 0f
        }

        // The start state is applied before the animator is returned. Forward also hides the board
        // first, so it does not flash at full opacity before the fade.
        if (directionForward) {
            boardViewEnd.alpha = 0f
            setScale(boardViewEnd, startBoardScale)
            boardViewEnd.translationX = startBoardTranslateX
            boardViewEnd.translationY = startBoardTranslateY
        } else {
            setScale(boardViewEnd, startBoardScale)
            boardViewEnd.translationX = startBoardTranslateX
            boardViewEnd.translationY = startBoardTranslateY
        }

        // The translation and scale animators get only end values and start from the values just
        // set; the alpha animator is given both ends.
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    boardViewEnd,
                    View.TRANSLATION_X,
                    endBoardTranslateX
                ),
                ObjectAnimator.ofFloat(
                    boardViewEnd,
                    View.TRANSLATION_Y,
                    endBoardTranslateY
                ),
                ObjectAnimator.ofFloat(
                    boardViewEnd,
                    SCALE_TAG_KEY,
                    endBoardScale
                ),
                ObjectAnimator.ofFloat(
                    boardViewEnd, View.ALPHA, startAlpha, endAlpha
                ),
            )
            addListener(
                FloatColumns(
                    this@ThumbnailToBoardTransitionImpl,
                    boardViewEnd,
                    canvasView
                )
            )
        }
    }
}
