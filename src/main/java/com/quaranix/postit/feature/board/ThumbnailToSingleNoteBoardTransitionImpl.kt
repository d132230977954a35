/*
 * Animates a board into a single note when leaving the board. It runs only when the start view is
 * a BoardView and end values exist. The first note view of the board and the board itself are
 * lifted into the sceneRoot overlay, with the note placed where it appears under the board's
 * scale. The note then moves along a DEFAULT_MODE path to the target bounds, scaling and rotating
 * to match the end view while the board fades out. The end view stays hidden at alpha 0, and the
 * listener g receives sceneRoot, the note, the board and the end values.
 */
package com.quaranix.postit.feature.board

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.g
import animation.SCALE_TAG_KEY
import animation.getScale
import animation.setScale
import collections.ListUtils
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.common.ui.canvasview.CanvasView
import math.MathUtils
import noteview.NoteView
import notes.NoteBase
import transition.ProgressEvent

class ThumbnailToSingleNoteBoardTransitionImpl(boardRect: RectF) :
    AbsBoardTransition(boardRect) {

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: ProgressEvent?,
        endValues: ProgressEvent?
    ): Animator? {
        return if (startValues?.view is BoardView && endValues != null) {
            val singleNote = ViewGeometry.getTransitionValue(endValues, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF?
                ?: return null
            val boardView = startValues.view as BoardView
            val canvasView = boardView.parent as CanvasView
            // With no note, or a note with zero size, the scale ratio below would divide by zero,
            // so there is no animation.
            val note = ListUtils.firstOrNull(boardView.allNoteElemViews.values) as NoteView?
            if (note == null || note.width == 0 || note.height == 0) return null

            val boardScale = boardView.getScale()
            // The note's scale at the end of the animation: for example, a 300-wide target and a
            // 150-wide note give 2.
            val noteScale = singleNote.width() / note.width

            val isAttachedToWindow = boardView.isAttachedToWindow

            sceneRoot.overlay.add(boardView)

            // A detached board is moved on both axes so its left and top match the start-side
            // screen bounds plus the canvas scroll, relative to sceneRoot.
            if (!isAttachedToWindow) {
                val window = IntArray(2)
                sceneRoot.getLocationOnScreen(window)
                val parentScreenX = window[0]
                val parentScreenY = window[1]
                val startViewValuesScreenRect =
                    ViewGeometry.getTransitionValue(startValues, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF
                val correctX = MathUtils.round(startViewValuesScreenRect.left) + canvasView.scrollX
                boardView.offsetLeftAndRight(correctX - parentScreenX - boardView.left)
                val correctY = MathUtils.round(startViewValuesScreenRect.top) + canvasView.scrollY
                boardView.offsetTopAndBottom(correctY - parentScreenY - boardView.top)
            }

            // Cancels the canvas scroll so the board stays where it was shown.
            boardView.translationX = -(canvasView.scrollX).toFloat()
            boardView.translationY = -(canvasView.scrollY).toFloat()

            // The note's position in the board's content space is taken before the overlay add
            // reparents the note.
            val noteParent = note.parent as View
            val noteTransitionScreenX = noteParent.x + note.x - boardView.scrollX
            val noteTransitionScreenY = noteParent.y + note.y - boardView.scrollY

            sceneRoot.overlay.add(note)

            // Converts to overlay coordinates under the board's scale and corrects for scaling
            // about the note centre. With scale 0.5 and width 200 the correction is 50, so a
            // visual left of 400 needs x = 350.
            note.x = noteTransitionScreenX * boardScale + boardView.x - ((1f - boardScale) * note.width / 2)
            note.y =
                noteTransitionScreenY * boardScale + boardView.y - ((1f - boardScale) * note.height / 2)
            note.setScale(boardScale)

            val window = IntArray(2)
            sceneRoot.getLocationOnScreen(window)
            // Uses the same centre correction at the target scale: with scale 2 and width 150 the
            // term is -75, so the scaled note's visual left lands on the target left.
            val noteTargetX = (singleNote.left - window[0]) - ((1f - noteScale) * note.width / 2)
            val noteTargetY = (singleNote.top - window[1]) - ((1f - noteScale) * note.height / 2)
            val path = DEFAULT_MODE.getPath(note.x, note.y, noteTargetX, noteTargetY)
            // Hides the real end view so only the flying note is seen until the animation ends.
            endValues.view.alpha = 0f

            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(
                        note,
                        SCALE_TAG_KEY,
                        boardScale,
                        noteScale
                    ),
                    ObjectAnimator.ofPropertyValuesHolder(note,
                        PropertyValuesHolder.ofObject(
                            NoteBase.POSITION,
                            null,
                            path
                        )
                    ),
                    ObjectAnimator.ofFloat(note, View.ROTATION, endValues.view.rotation),
                    ObjectAnimator.ofFloat(
                        boardView,
                        View.ALPHA,
                        1f,
                        0f
                    )
                )
                addListener(
                    g(
                        sceneRoot,
                        note,
                        boardView,
                        endValues
                    )
                )
            }
        } else {
            null
        }
    }
}
