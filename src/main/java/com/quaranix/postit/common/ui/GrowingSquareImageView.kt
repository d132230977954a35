/*
 * Measures an image view to a width-to-height ratio, taken from aspectRatio when positive and
 * otherwise from the drawable's intrinsic size. With no usable ratio it falls back to
 * SquareImageView's own measuring; otherwise each width and height spec mode pair picks which side
 * is fixed and derives the other, capped by maxWidth and maxHeight.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.withStyledAttributes
import com.quaranix.postit.R
import app.ui3.SquareImageView
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An image view that sizes itself by its aspect ratio, or by its drawable's when none is set,
 * within its maximum width and height.
 */
class GrowingSquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : SquareImageView(
  context,
  attrs,
  0,
) {
  /**
   * Width over height; zero or less means unset. Setting a different value remeasures.
   */
  var aspectRatio = -1f
    set(value) {
      if (value == aspectRatio) return
      field = value
      requestLayout()
    }

  init {
    context.withStyledAttributes(attrs, intArrayOf(R.attr.aspectRatio)) {
      aspectRatio = getFloat(0, -1f)
    }
  }

  /**
   * Example: ratio 2, both specs AT_MOST with width 400 and height 300 and large max sizes gives
   * side min(400, 300) = 300; ratio above 1 makes width 300 and height 150. The result never
   * exceeds the smaller bound on either side.
   */
  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    val drawable = drawable
    val explicitRatio = aspectRatio > 0
    fun drawableAspectRatio() = drawable?.let {
      // A drawable with no intrinsic size gives a ratio of less than zero, which is then measured
      // normally.
      if (it.intrinsicWidth <= 0 || it.intrinsicHeight <= 0) -1f else it.intrinsicWidth.toFloat() / it.intrinsicHeight
    } ?: -1f
    val ratio = if (!explicitRatio) {
      drawableAspectRatio()
    } else {
      aspectRatio
    }
    if (ratio <= 0) {
      super.onMeasure(widthSpec, heightSpec)
      return
    }

    var widthSize = MeasureSpec.getSize(widthSpec)
    var heightSize = MeasureSpec.getSize(heightSpec)

    // Fits the image into a square of the given side, keeping the ratio
    fun fitInSquare(side: Int) {
      if (ratio > 1) {
        widthSize = side
        heightSize = (side / ratio).roundToInt()
      } else {
        widthSize = (side * ratio).roundToInt()
        heightSize = side
      }
    }

    when (MeasureSpec.getMode(widthSpec)) {
      MeasureSpec.AT_MOST -> when (MeasureSpec.getMode(heightSpec)) {
        MeasureSpec.AT_MOST -> fitInSquare(min(min(widthSize, maxWidth), min(heightSize, maxHeight)))
        MeasureSpec.UNSPECIFIED -> fitInSquare(min(min(widthSize, maxWidth), maxHeight))
        // Height stays fixed; width is height times ratio, capped by the available width and
        // maxWidth.
        MeasureSpec.EXACTLY -> widthSize = min((heightSize * ratio).roundToInt(), min(widthSize, maxWidth))
        else -> throw IllegalArgumentException("Unknown height spec: " + MeasureSpec.toString(heightSpec))
      }
      MeasureSpec.UNSPECIFIED -> when (MeasureSpec.getMode(heightSpec)) {
        MeasureSpec.AT_MOST -> fitInSquare(min(maxWidth, min(heightSize, maxHeight)))
        MeasureSpec.UNSPECIFIED -> fitInSquare(min(maxWidth, maxHeight))
        MeasureSpec.EXACTLY -> widthSize = min((heightSize * ratio).roundToInt(), maxWidth)
        else -> throw IllegalArgumentException("Unknown height spec: " + MeasureSpec.toString(heightSpec))
      }
      MeasureSpec.EXACTLY -> when (MeasureSpec.getMode(heightSpec)) {
        // Example: exact width 300, ratio 1.5, height at most 500 gives height min(200, 500,
        // maxHeight) = 200.
        MeasureSpec.AT_MOST -> heightSize = min((widthSize / ratio).roundToInt(), min(heightSize, maxHeight))
        MeasureSpec.UNSPECIFIED -> heightSize = min((widthSize / ratio).roundToInt(), maxHeight)
        MeasureSpec.EXACTLY -> {}
        else -> throw IllegalArgumentException("Unknown height spec: " + MeasureSpec.toString(heightSpec))
      }
      else -> throw IllegalArgumentException("Unknown width spec: " + MeasureSpec.toString(widthSpec))
    }

    // Results are set directly, so SquareImageView's own sizing is skipped on this path.
    setMeasuredDimension(widthSize, heightSize)
  }
}
