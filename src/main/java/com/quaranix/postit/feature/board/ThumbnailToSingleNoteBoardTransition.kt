/*
 * Animates a board thumbnail growing into a single note. The board view and its first note view
 * are moved into the scene root's overlay, and the note is placed where it appeared inside the
 * scaled board. The note is then scaled, moved along a path and rotated toward the end view's
 * bounds while the board fades out. The end view stays at alpha 0 for the whole run, and a
 * listener clears the overlay and shows the end view again once the animation stops.
 */
package com.quaranix.postit.feature.board

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import app.common.view.util.scale.ScaleUtils
import app.core.ui.anim.path.PathProperties
import app.core.ui.board.note.NoteView
import app.ext.math.round.toRoundedInt
import com.melsanor.apputils.canvasview.CanvasView
import s.b.k.n
import s.y.a_2

class ThumbnailToSingleNoteBoardTransition(boardRect: RectF) : AbsBoardTransition(boardRect) {

    override fun createAnimator(sceneRoot: ViewGroup,
                                startValues: TransitionValues?,
                                endValues: TransitionValues?): Animator? {
        // Returns null, so no animation runs, unless the start view is a BoardView and both value
        // sets exist.
        val boardView = startValues?.view as? BoardView
        if (boardView == null || startValues == null || endValues == null) {
            return null
        }

        // If the destination bounds come back null, the method stops here before any view is
        // touched.
        val destinationRect = n.s0(endValues, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF? ?: return null

        val canvasView = boardView.parent as CanvasView
        val noteViews = boardView.noteViews.values
        val noteView = noteViews.firstOrNull() ?: return null

        val startScale = ScaleUtils.getScale(boardView)
        // This is the scale that makes the note as wide as the destination. For example, a
        // 100-pixel destination and a 400-pixel note give 0.25.
        val endScale = destinationRect.width() / noteView.width

        // This is read before the overlay add below, so it reflects the board's state before the
        // move.
        val wasDetached = !boardView.isAttachedToWindow

        sceneRoot.overlay.add(boardView)

        if (wasDetached) {
            // Put the detached board back where it was on screen, relative to the scene root
            val topLeftOnScreen = IntArray(2)
            sceneRoot.getLocationOnScreen(topLeftOnScreen)
            val senceRootScreenLeft = topLeftOnScreen[0]
            val senceRootScreenTop = topLeftOnScreen[1]
            val screenBounds = n.s0(startValues, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF
            val boardViewLocationLeft = screenBounds.left.toRoundedInt() - senceRootScreenLeft
            // The board's left becomes the canvas scrollX plus its on-screen left relative to the
            // scene root. The translation set just below then cancels the scroll part.
            boardView.offsetLeftAndRight(canvasView.scrollX + boardViewLocationLeft - boardView.left)
            val boardViewLocationTop = screenBounds.top.toRoundedInt() - senceRootScreenTop
            boardView.offsetTopAndBottom(canvasView.scrollY + boardViewLocationTop - boardView.top)
        }

        // Undoes the canvas scroll, so the board shows at its scene-root position inside the
        // overlay.
        boardView.translationX = -canvasView.scrollX.toFloat()
        boardView.translationY = -canvasView.scrollY.toFloat()

        val currentParent = noteView.parent as View
        // Gives the note's position inside the board in unscaled board units, corrected for the
        // board's own scroll.
        val noteViewLeft = currentParent.x + noteView.x - boardView.scrollX
        val noteViewTop = currentParent.y + noteView.y - boardView.scrollY
        sceneRoot.overlay.add(noteView)
        // Maps that position through the board's scale. Subtracting (1 - scale) * size / 2 fits a
        // pivot at the view centre: with startScale 0.5 and width 200, x moves left by 50.
        noteView.x = boardView.x + startScale * noteViewLeft - (1 - startScale) * noteView.width / 2
        noteView.y = boardView.y + startScale * noteViewTop - (1 - startScale) * noteView.height / 2

        ScaleUtils.setScale(noteView, startScale)

        val location = IntArray(2)
        sceneRoot.getLocationOnScreen(location)
        // Applies the same centre correction for endScale, after converting the destination from
        // screen to scene-root coordinates.
        val x = (destinationRect.left - location[0]) - (1 - endScale) * noteView.width / 2
        val y = (destinationRect.top - location[1]) - (1 - endScale) * noteView.height / 2

        val path = pathMotion.getPath(noteView.x, noteView.y, x, y)

        val endView = endValues.view
        // Hidden so that only the moving note is seen. restoreViews sets it back to 1.
        endView.alpha = 0f

        val animator = AnimatorSet()
        // Rotation is given only an end value, so it starts from the note's current rotation.
        animator.playTogether(
                ObjectAnimator.ofFloat(noteView, ScaleUtils.SCALE, startScale, endScale),
                ObjectAnimator.ofPropertyValuesHolder(
                        noteView,
                        PropertyValuesHolder.ofObject(PathProperties.PATH, null, path)),
                ObjectAnimator.ofFloat(noteView, View.ROTATION, endView.rotation),
                ObjectAnimator.ofFloat(boardView, View.ALPHA, 1f, 0f))
        animator.addListener(OverlayCleanupListener(noteView, startScale, endScale, path, endValues, boardView, sceneRoot))
        return animator
    }

    init {
        // pathMotion supplies the path the note follows in createAnimator.
        pathMotion = a_2()
    }

    private class OverlayCleanupListener constructor(
            private val noteView: NoteView,
            private val startScale: Float,
            private val endScale: Float,
            private val path: Path,
            private val endValues: TransitionValues,
            private val boardView: BoardView,
            private val sceneRoot: ViewGroup) : AnimatorListenerAdapter() {
        /**
         * Called from both cancel and end, so the overlay is emptied and the end view shown
         * however the animation stops.
         */
        fun restoreViews() {
            sceneRoot.overlay.remove(noteView)
            sceneRoot.overlay.remove(boardView)
            endValues.view.alpha = 1f
        }

        override fun onAnimationCancel(animation: Animator?) {
            restoreViews()
        }

        override fun onAnimationEnd(animation: Animator?) {
            restoreViews()
        }
    }
}
