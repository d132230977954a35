/*
 * Animates a BoardView between a thumbnail's screen rectangle and its full place on the canvas, in
 * either direction, as an androidx transition. createAnimator reads the thumbnail bounds stored
 * under a screenBounds key, computes one scale and a centering offset that fit the board into
 * those bounds, and moves the board into the scene root's overlay while it animates. Translation,
 * scale and alpha run together, and on end or cancel the board is reset to scale 1, passed to
 * z_2.j3 and added back to its CanvasView parent.
 */
package com.quaranix.postit.feature.board

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.transition.TransitionValues
import app.toolkit.utils.graphics.scale.SCALE
import app.toolkit.utils.graphics.scale.getScale
import app.toolkit.utils.graphics.scale.setScale
import b.f.a.c.v.z_2
import b.h.b.h.b_2
import com.melsanor.apputils.canvasview.CanvasView
import s.b.k.n

class ThumbnailToBoardTransition(
  boardRect: RectF
) : AbsBoardTransition(boardRect) {

  /**
   * Recursively sets scale 1 on this view and every descendant, clearing scale left by the
   * animation.
   */
  private fun View.resetViewHierarchy() {
    setScale(1f)
    (this as? ViewGroup)?.children?.forEach { child -> child.resetViewHierarchy() }
  }

  override fun createAnimator(
    sceneRoot: ViewGroup,
    startValues: TransitionValues?,
    endValues: TransitionValues?
  ): Animator? {

    // Direction is chosen by which end holds the BoardView: appearing when the end view is a
    // board.
    val appearing = endValues?.view is BoardView

    // Thumbnail bounds come from the non-board end; if they are missing, no animator is created.
    val layoutBounds =
      if (appearing) {
        startValues?.let {
          n.s0(it, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF?
        } ?: return null
      } else {
        endValues?.let {
          n.s0(it, "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF?
        } ?: return null
      }

    val board = (if (appearing) endValues?.view else startValues?.view) as? BoardView ?: return null

    // The cast throws if the board is not inside a CanvasView; the parent's scroll feeds the pivot
    // and the detached-board offset.
    val parent = board.parent as CanvasView

    // The board may already be scaled, so work with its unscaled size
    var scale = board.getScale()
    val boardWidthWithoutScale = boardRect.width() / scale
    val boardHeightWithoutScale = boardRect.height() / scale
    // Width ratio of thumbnail to unscaled board; sideRatio is the same ratio for height.
    var relativeScale = layoutBounds.width() / boardWidthWithoutScale
    val sideRatio = layoutBounds.height() / boardHeightWithoutScale

    // We need to align the aspect ratios
    var offsetX = 0f
    var offsetY = 0f
    // The smaller ratio wins so the whole board fits; ratios 0.5 wide and 0.4 tall on a 1000-wide
    // board give scale 0.4 and offsetX 50, centering it horizontally.
    if (sideRatio < relativeScale) {
      offsetX = (relativeScale - sideRatio) * boardWidthWithoutScale / 2f
      relativeScale = sideRatio
    } else {
      offsetY = (sideRatio - relativeScale) * boardHeightWithoutScale / 2f
    }

    // Captured before the board is moved into the overlay, which changes its parent.
    val preventExaggeratedStutter = !board.isAttachedToWindow

    // Adding a view to a ViewGroupOverlay removes it from its current parent, so the board draws
    // above the scene root until onAnimationEnd puts it back.
    sceneRoot.overlay.add(board)

    val sceneRootLocation = IntArray(2)
    sceneRoot.getLocationOnScreen(sceneRootLocation)

    val sceneRootX = sceneRootLocation[0]
    val sceneRootY = sceneRootLocation[1]

    if (preventExaggeratedStutter) {
      // A detached board is moved to the top of its own screen bounds
      val viewportBounds =
        n.s0(
            if (appearing) endValues!! else startValues!!,
            "com.quaranix.postit:ThumbnailToBoardTransition:screenBounds") as RectF
      val viewportTop = b_2.o2(viewportBounds.top)
      board.offsetTopAndBottom(viewportTop + parent.scrollY - board.top - sceneRootY)
    }

    // Thumbnail position in scene-root coordinates, minus the board's layout position, the scaled
    // extra size beyond the unscaled board, and the scaled distance between the board and viewport
    // centers.
    var x =
      (layoutBounds.left +
          offsetX -
          sceneRootX -
          board.left -
          ((board.width - boardWidthWithoutScale) * relativeScale) / 2f -
          ((boardRect.centerX() - viewportRect.centerX()) * relativeScale) / scale)

    var y =
      (layoutBounds.top +
          offsetY -
          sceneRootY -
          board.top -
          ((board.height - boardHeightWithoutScale) * relativeScale) / 2f -
          ((boardRect.centerY() - viewportRect.centerY()) * relativeScale) / scale)
    // The resting translation cancels the parent's scroll.
    val pivotX = 0f - parent.scrollX
    val pivotY = 0f - parent.scrollY

    // Disappearing: starts at the current scale at the resting position and animates toward x, y
    // and relativeScale.
    if (!appearing) {
      board.setScale(scale)

      board.translationX = pivotX
      board.translationY = pivotY
      scale = relativeScale
    } else {
      // Starts at the thumbnail bounds and ends at the board's own place and scale
      board.alpha = 0f

      board.setScale(relativeScale)

      board.translationX = x
      board.translationY = y
      // Targets are swapped so the animators run back to the resting position at the original
      // scale.
      y = pivotY
      x = pivotX
    }

    return AnimatorSet().apply {
      // Alpha fades in when appearing and out when disappearing.
      playTogether(
          ObjectAnimator.ofFloat(board, View.TRANSLATION_X, x),
          ObjectAnimator.ofFloat(board, View.TRANSLATION_Y, y),
          ObjectAnimator.ofFloat(board, SCALE, scale),
          ObjectAnimator.ofFloat(board, View.ALPHA, if (appearing) 0f else 1f, if (appearing) 1f else 0f)
      )

      addListener(object : AnimatorListenerAdapter() {

        override fun onAnimationCancel(animation: Animator) {
          // Cancel runs the same cleanup, so the board is never left in the overlay or scaled.
          onAnimationEnd(animation)
        }

        override fun onAnimationEnd(animation: Animator) {
          board.resetViewHierarchy()
          z_2.j3(board)
          // addView throws if the board still has a parent, so it must be detached by this point.
          parent.addView(board)

          // Translation and alpha are reset so the board rests at its layout position, fully
          // visible even after a fade-out.
          board.translationX = 0f
          board.translationY = 0f
          board.alpha = 1f
        }
      })
    }
  }
}
