/*
 * Draws a grid of 1dp lines centered in its bounds, with lineSpacing as the spacing, and fades the
 * lines out over 64dp at two opposite edges with a shader that is rebuilt on every bounds change.
 * springAnimation animates lineSpacing through ResizePropertyAccessor.DRAWABLE_PROPERTY, which
 * invalidates on each change. The tint list and tint mode feed a single PorterDuff color filter
 * that is recomputed on state changes.
 */
package app.notes.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.google.android.gms.internal.measurement.ResourceUtils
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * A [Drawable] that draws a grid of lines spreading out from its center, spaced by [lineSpacing].
 */
internal class StripedDrawable(val context: Context) : Drawable() {
  val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.WHITE
    strokeWidth = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      1f,
      context.resources.displayMetrics
    )
  }
  /**
   * A damping ratio of 1 makes the spring critically damped, so lineSpacing settles without
   * overshoot, and stiffness 50 makes it move slowly. Changes below 0.01 are treated as invisible.
   */
  val springAnimation: SpringAnimation = SpringAnimation(
    this,
    ResizePropertyAccessor.DRAWABLE_PROPERTY
  ).apply {
    setMinimumVisibleChange(0.01f)
    spring = SpringForce().apply {
      setDampingRatio(1f)
      setStiffness(50f)
    }
  }
  var cellSize = 0f
  var lineSpacing = 0f
  private var tintList: ColorStateList? = null
  private var tintMode: PorterDuff.Mode? = null
  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }

  override fun draw(canvas: Canvas) {
    // Besides skipping empty grids, this guard keeps the loops below finite, because a spacing of
    // zero or less would never move offset past the bounds.
    if (lineSpacing <= ZERO_OFFSET) return
    val left = bounds.left.toFloat()
    val top = bounds.top.toFloat()
    val right = bounds.right.toFloat()
    val bottom = bounds.bottom.toFloat()
    run {
      // Draw vertical lines
      var x = left + bounds.width() / 2f
      var offset = lineSpacing
      canvas.drawLine(x, top, x, bottom, paint)
      // Only the right-hand line is tested, and the left one mirrors it. For example, with a width
      // of 100 and a spacing of 30, lines are drawn at 50, 80 and 20, and the loop stops because
      // 110 is not less than 100.
      while (x + offset < bounds.right) {
        canvas.drawLine(x + offset, top, x + offset, bottom, paint)
        canvas.drawLine(x - offset, top, x - offset, bottom, paint)
        offset += lineSpacing
      }
    }
    run {
      // Draw horizontal lines
      var y = top + bounds.height() / 2f
      var offset = lineSpacing
      canvas.drawLine(left, y, right, y, paint)
      while (y + offset < bottom) {
        canvas.drawLine(left, y + offset, right, y + offset, paint)
        canvas.drawLine(left, y - offset, right, y - offset, paint)
        offset += lineSpacing
      }
    }
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    throw UnsupportedOperationException()
  }

  override fun getAlpha(): Int {
    return paint.alpha
  }

  override fun setTintList(tint: ColorStateList?) {
    tintList = tint
    if (updateColorFilter()) invalidateSelf()
  }

  override fun onStateChange(state: IntArray): Boolean {
    return updateColorFilter()
  }

  override fun isStateful(): Boolean {
    // Returns true only when a stateful tint list is set, so onStateChange matters only in that
    // case.
    return tintList != null && tintList!!.isStateful
  }

  /**
   * Returns false when no tint is set, which lets callers skip invalidating. Otherwise the tint
   * mode defaults to SRC_IN, and the filter uses the tint color for the current state, falling
   * back to 0.
   */
  private fun updateColorFilter(): Boolean {
    val tintList = tintList ?: return false
    val tintMode = tintMode ?: PorterDuff.Mode.SRC_IN
    paint.colorFilter = PorterDuffColorFilter(
      tintList.getColorForState(state, 0),
      tintMode
    )
    return true
  }

  override fun setTintMode(tintMode: PorterDuff.Mode?) {
    this.tintMode = tintMode
    if (updateColorFilter()) invalidateSelf()
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    val isLayoutRtl = ResourceUtils.isRtl(context)
    // Turns 64dp into a fraction of the gradient's axis. For example, 64px over a 640px axis gives
    // 0.1, which puts the stops at 0, 0.1, 0.9 and 1.
    val gradientLength = ResourceUtils.dpToPxFloat(
      context.resources,
      64f
    ) / if (isLayoutRtl) bounds.width() else bounds.height()
    // The gradient runs across the width when isRtl is true and down the height otherwise. It goes
    // from transparent white to opaque white and back to transparent at the far edge.
    paint.shader = LinearGradient(
      bounds.left.toFloat(),
      bounds.top.toFloat(),
      if (isLayoutRtl) bounds.right.toFloat() else bounds.left.toFloat(),
      if (isLayoutRtl) bounds.top.toFloat() else bounds.bottom.toFloat(),
      intArrayOf(Color.WHITE and 0x00FFFFFF, Color.WHITE, Color.WHITE, Color.WHITE and 0x00FFFFFF),
      floatArrayOf(0f, gradientLength, 1f - gradientLength, 1f),
      Shader.TileMode.CLAMP
    )
  }

  override fun jumpToCurrentState() {
    super.jumpToCurrentState()
    // Jumps lineSpacing straight to the spring's final value instead of animating it.
    springAnimation.skipToEnd()
  }

  companion object {
    const val ZERO_OFFSET = 0
  }
}
