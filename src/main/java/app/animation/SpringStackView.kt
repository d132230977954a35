/*
 * Stacks its children against the bottom edge and draws a rounded panel behind them. Measuring
 * caps the view at 400dp per side and gives each child the full width. Layout then shifts each
 * child upward by the total height of the children before it, through the child's own offset
 * animator, and springs the controller toward the stack's total height. Every child must carry a
 * ViewSpringAnimations as its tag, or layout and jumpDrawablesToCurrentState throw
 * ClassCastException.
 */
package app.animation

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.ViewGroup
import app.measurement.EnumConverter
import app.outline.RoundOutlineProvider
import app.spring.SpringAnimation
import app.spring.SpringConfig
import app.trello.export.ExportProgressProperty
import app.ui2.ViewSpringAnimations
import com.melsanor.apputils.appcompat.ui.ColorUtils
import com.google.android.gms.internal.measurement.DensityUtils

class SpringStackView constructor(
  context: Activity
) : ViewGroup(context) {

  /**
   * Height of the panel drawn in onDraw, measured up from the bottom edge; 0 draws an empty strip.
   */
  var panelOffset: Float = 0.0f
  var visibleCount: Int = 0
  var animating: Boolean = false
  /**
   * Four dp converted to pixels for the current screen density, used for both corner radii of the
   * panel.
   */
  val cornerRadius: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, resources.displayMetrics)
  val shadowPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ColorUtils.withAlphaScale(0xFF000000.toInt(), 0.5f) }
  val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ColorUtils.withAlphaScale(0xFFFFFFFF.toInt(), 0.16f) }

  val maxWidth: Int = DensityUtils.dpToPx(resources, 400.0f)
  val maxHeight: Int = DensityUtils.dpToPx(resources, 400.0f)

  /**
   * Critically damped a little below 1 (ratio 0.85) with high stiffness, so the motion settles
   * quickly with a small overshoot.
   */
  val springController: SpringAnimation = SpringAnimation(this, ExportProgressProperty(4))
          .apply attr@ {
            val conf = SpringConfig()
            conf.setDampingRatio(0.85f)
            conf.setStiffness(1000.0f)
            this.config = conf
          }

  /**
   * Starts fully transparent and GONE, so it is hidden until other code shows it.
   */
  init {
    alpha = 0.0f
    visibility = GONE

    // ViewGroups skip onDraw by default; without this call the panel would never be painted.
    setWillNotDraw(false)
    outlineProvider = RoundOutlineProvider(this, 2)
  }

  companion object {
    val SPRING_SPEC = EnumConverter(6)
  }

  /**
   * Ends all motion at once: the panel spring jumps to its target and each child's animations are
   * cancelled.
   */
  override fun jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState()
    springController.skipToEnd()
    val childCount = childCount
    for (i in 0 until childCount) {
      val v = getChildAt(i)
      (v.tag as ViewSpringAnimations).cancelAnimations()
    }
  }

  override fun onDraw(canvas: Canvas) {
    // The shadow is drawn first and the highlight on top of it over the same rectangle, so both
    // blend into one tinted panel.
    canvas.drawRoundRect(0.0f, (height.toFloat() - panelOffset), width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, shadowPaint)
    canvas.drawRoundRect(0.0f, (height.toFloat() - panelOffset), width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, highlightPaint)
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val childCount = childCount
    val stackHeight = height

    for (i in 0 until childCount) {
      val v = getChildAt(i)
      val w = v.measuredWidth
      val h = v.measuredHeight
      // Each child keeps its measured size and is placed with its bottom on the view's bottom
      // edge; the upward shift comes from the offset animators below.
      v.layout(0, stackHeight - h, w, stackHeight)
    }

    // This local shadows the field and only feeds the spring target. Example: child heights 100
    // and 60 move the children by 0 and -100, and the total 160 becomes the target.
    var panelOffset = 0.0f
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      (child.tag as ViewSpringAnimations).secondaryAnimators.offsetAnimator.moveBy(-panelOffset)
      panelOffset += child.height.toFloat()
    }
    val max = stackHeight.toFloat()
    // The target never exceeds the view's height, even when the children together are taller.
    if (panelOffset > max) {
      panelOffset = max
    }
    springController.setTarget(panelOffset)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val measuredWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
      // AT_MOST takes the smaller of the offered size and the 400dp cap, UNSPECIFIED takes the
      // cap, and EXACTLY is used as given even when larger than the cap.
      MeasureSpec.AT_MOST -> Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth)
      MeasureSpec.UNSPECIFIED -> maxWidth
      MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
      else -> throw IllegalArgumentException("Unknown spec ${MeasureSpec.toString(widthMeasureSpec)}")
    }

    val measuredHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
      MeasureSpec.AT_MOST -> Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight)
      MeasureSpec.UNSPECIFIED -> maxHeight
      MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
      else -> throw IllegalArgumentException("Unknown spec ${MeasureSpec.toString(heightMeasureSpec)}")
    }

    setMeasuredDimension(measuredWidth, measuredHeight)

    val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
    // Children must fill the width exactly but may choose any height up to the view's own.
    val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST)

    for (i in 0 until childCount) {
      val child = getChildAt(i)
      child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }
  }



}
