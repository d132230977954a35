/*
 * Draws a card shape whose bottom-right corner is cut diagonally, plus a darker triangle under the
 * cut that looks like a folded flap. The paths are rebuilt in onBoundsChange and only painted in
 * draw, so bounds must be set before drawing. setColor or setTintList supplies the color for both
 * paints.
 */
package app.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.google.android.gms.internal.measurement.ResourceUtils

/** A drawable to show a fold corner decoration.  */
class FoldCornerDrawable(
  context: Context,
  private val size: Int,
  private val cornerRadius: Float
) : Drawable() {
  /**
   * Defaults to a 40 dp square, converted to pixels, with sharp corners.
   */
  constructor(context: Context) : this(
    context,
    ResourceUtils.dpToPx(context.resources, 40f),
    0f
  )

  private val foldPath = Path()
  private val shadowPath = Path()
  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
  }
  /**
   * Copies the anti-aliased fill setup; only its color and filter change later.
   */
  private val shadowPaint = Paint(fillPaint)

  init {
    require(size > 0)
    require(cornerRadius >= 0)
  }

  fun setColor(color: Int) {
    fillPaint.color = color
    shadowPaint.color = color
    // Multiplying the color by itself darkens it, so the flap shows as a shade of the fill.
    shadowPaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    invalidateSelf()
  }

  override fun draw(canvas: Canvas) {
    canvas.drawPath(foldPath, fillPaint)
    canvas.drawPath(shadowPath, shadowPaint)
  }

  /**
   * Throws on any call; color changes go through setColor.
   */
  override fun setAlpha(alpha: Int) {
    throw UnsupportedOperationException()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    throw UnsupportedOperationException()
  }

  override fun setTintList(tint: ColorStateList?) {
    // A null tint keeps the current fill color but still refreshes both paints.
    setColor(tint?.defaultColor ?: fillPaint.color)
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)

    val left = bounds.left.toFloat()
    val top = bounds.top.toFloat()
    val right = bounds.right.toFloat()
    val bottom = bounds.bottom.toFloat()
    // The cut takes 27.5% of each side: for 200 x 100 bounds it is 55 px wide and 27.5 px high.
    val heightFactor = bounds.height() * 0.275f
    val widthFactor = bounds.width() * 0.275f

    foldPath.apply {
      reset()
      moveTo(left + cornerRadius, top)
      arcTo(
        right - cornerRadius * 2,
        top,
        right,
        top + cornerRadius * 2,
        270f, 90f, false
      )
      lineTo(right, bottom - heightFactor)
      lineTo(right - widthFactor, bottom)
      arcTo(
        left,
        bottom - cornerRadius * 2,
        left + cornerRadius * 2,
        bottom,
        90f, 90f, false
      )
      arcTo(
        left,
        top,
        left + cornerRadius * 2,
        top + cornerRadius * 2,
        180f, 90f, false
      )
      close()
    }

    shadowPath.apply {
      reset()
      // The triangle has its right angle inside the card, and its long side matches the fold's
      // diagonal.
      moveTo(right - widthFactor, bottom - heightFactor)
      rLineTo(widthFactor, 0f)
      rLineTo(-widthFactor, heightFactor)
      close()
    }
  }

  @Suppress("DEPRECATION")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

  override fun getIntrinsicWidth(): Int = size

  override fun getIntrinsicHeight(): Int = size
}
