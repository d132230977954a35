/*
 * Draws a rotatable selection frame with four corner handles on the host's canvas, and maps touch
 * points to a HandleZone describing what a drag should do. The box is kept as unrotated bounds
 * plus a rotation in radians. Drawing rotates the canvas around the box centre, and hit testing
 * rotates the touch point the opposite way, so both work in the same unrotated frame. The paint
 * colours start transparent and take effect only after updateColors folds alpha and opacityFactor
 * into them.
 */
package app.noteeditor

import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.TypedValue
import androidx.core.graphics.withRotation
import app.noteeditor.HandleZone.*
import app.support.AppUtils
import app.support.AppUtils.Companion.distanceTo
import app.trello.export.ViewPropertyAccessor
import com.melsanor.apputils.appcompat.ui.ColorAlpha

/**
 * Draws a selection frame around the selection path, as well as a few handles
 * to manipulate it.
 */
class SelectionBox(val host: DragTextView) {

  /**
   * The handle hit radius is half of this, 8dp around each corner.
   */
  private val handleHitSize =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, host.resources.displayMetrics)
  /**
   * Width of the band outside bounds where a touch counts as rotation; beyond it, hitTest returns
   * DESELECT.
   */
  private val touchSlop =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, host.resources.displayMetrics)

  private val frameColor = ColorAlpha.withAlphaScale(Color.BLACK, 0.25f)
  private val handleFillColor = Color.BLACK
  private val handleStrokeColor = Color.WHITE

  private val frameStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, host.resources.displayMetrics)
    color = Color.TRANSPARENT
  }

  private val handleFillPaint = Paint().apply {
    style = Paint.Style.FILL
    color = Color.TRANSPARENT
  }

  private val handleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, host.resources.displayMetrics)
    color = Color.TRANSPARENT
  }

  /**
   * Subtracting half the stroke width keeps the outer edge of the stroked circle at 4dp.
   */
  private val handleRadius =
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, host.resources.displayMetrics) -
          handleStrokePaint.strokeWidth / 2

  val bounds = RectF()

  /**
   * Selection rotation, in radians.
   */
  var rotation = 0f

  var alpha = 0f
  var opacityFactor = 1f

  val alphaAnimator =
      ObjectAnimator.ofFloat(this, ViewPropertyAccessor("transitionAlpha", 8), alpha)

  private val touchPoint = PointF()

  /**
   * Whether the selection can be resized and rotated.
   */
  var resizable = false

  /**
   * Whether the selection can be moved by dragging inside it.
   */
  var canMove = false

  /* BEGIN: Draw behavior */

  fun drawFrame(canvas: Canvas) {
    // Nothing is drawn while alpha is zero, whatever colours the paints currently hold.
    if (alpha == 0f) return
    // Canvas rotation takes degrees, while rotation is stored in radians.
    val rotation = Math.toDegrees(rotation.toDouble()).toFloat()
    val cx = bounds.centerX()
    val cy = bounds.centerY()

    canvas.withRotation(rotation, cx, cy) {
      // Draw frame.
      drawRect(bounds, frameStrokePaint)

      // Draw handles.
      fun drawHandle(cx: Float, cy: Float) {
        drawCircle(cx, cy, handleRadius, handleFillPaint)
        drawCircle(cx, cy, handleRadius, handleStrokePaint)
      }
      drawHandle(bounds.left, bounds.top)
      drawHandle(bounds.right, bounds.top)
      drawHandle(bounds.right, bounds.bottom)
      drawHandle(bounds.left, bounds.bottom)
    }
  }

  fun hitTest(x: Float, y: Float): HandleZone? {
    touchPoint.set(x, y)

    val cx = bounds.centerX()
    val cy = bounds.centerY()
    // Rotating the touch point by minus rotation around the centre undoes the frame's rotation, so
    // the axis-aligned checks below test against the drawn, rotated box.
    val rotation = -rotation
    AppUtils.rotatePointAround(touchPoint, rotation, cx, cy)

    if (!resizable) {
      return if (bounds.contains(touchPoint.x, touchPoint.y)) SELECT else null
    }

    // Check handles
    if (touchPoint.distanceTo(bounds.left, bounds.top) <= handleHitSize / 2)
      return RESIZE_TOP_LEFT
    if (touchPoint.distanceTo(bounds.right, bounds.top) <= handleHitSize / 2)
      return RESIZE_TOP_RIGHT
    if (touchPoint.distanceTo(bounds.right, bounds.bottom) <= handleHitSize / 2)
      return RESIZE_BOTTOM_RIGHT
    if (touchPoint.distanceTo(bounds.left, bounds.bottom) <= handleHitSize / 2)
      return RESIZE_BOTTOM_LEFT

    // If we're within the bounds, we're moving.
    if (bounds.contains(touchPoint.x, touchPoint.y)) {
      return if (canMove) MOVE else null
    }

    // If we are within the touch slop of the bounds, we might be rotating.
    if (touchPoint.x < bounds.left - touchSlop ||
        touchPoint.x >= bounds.right + touchSlop ||
        touchPoint.y < bounds.top - touchSlop ||
        touchPoint.y >= bounds.bottom + touchSlop) {
      // Points farther than touchSlop from the bounds on any side clear the selection. The right
      // and bottom tests use >= to match the half-open RectF.contains.
      return DESELECT
    }

    // Check which region around the bounds the cursor landed in.

    val left = touchPoint.x < bounds.centerX()
    val top = touchPoint.y < bounds.centerY()

    // Each centre strip leaves out a quarter of the size at both ends; for a width of 200, the
    // vertical strip runs from left+50 to right-50.
    val hGuideSize = bounds.width() * 0.25f
    val vGuideSize = bounds.height() * 0.25f

    val isInCenterVertically =
        bounds.left + hGuideSize <= touchPoint.x &&
            touchPoint.x <= bounds.right - hGuideSize
    val isInCenterHorizontally =
        bounds.top + vGuideSize <= touchPoint.y &&
            touchPoint.y <= bounds.bottom - vGuideSize

    if (isInCenterVertically && isInCenterHorizontally)
      error("Logic fail! The cursor should not be " +
          "both in the center vertically and horizontally.")

    // The centre strips map to edge rotation, and every other point maps to the corner of its
    // quadrant. For example, a point above the box whose x is left of the centre strip gives
    // ROTATE_TOP_LEFT.
    return when {
      isInCenterVertically -> if (top) ROTATE_TOP else ROTATE_BOTTOM
      isInCenterHorizontally -> if (left) ROTATE_LEFT else ROTATE_RIGHT
      top && left -> ROTATE_TOP_LEFT
      top -> ROTATE_TOP_RIGHT
      !top && !left -> ROTATE_BOTTOM_RIGHT
      !top && left -> ROTATE_BOTTOM_LEFT
      else -> throw AssertionError()
    }
  }
/* END: Behavior */

  // Applies the current alpha to the colors of all paints.
  fun updateColors() {
    // The frame, handle fill and handle stroke all scale by the same product of opacityFactor and
    // alpha. Call this after changing either value, since drawFrame uses the paints as they are.
    frameStrokePaint.color = ColorAlpha.withAlphaScale(frameColor, opacityFactor * alpha)
    handleFillPaint.color = ColorAlpha.withAlphaScale(handleFillColor, opacityFactor * alpha)
    handleStrokePaint.color = ColorAlpha.withAlphaScale(handleStrokeColor, opacityFactor * alpha)
  }
}
