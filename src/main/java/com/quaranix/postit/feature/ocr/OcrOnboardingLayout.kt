/*
 * Stacks a header, a text block and buttons, each centred horizontally inside the padding.
 * onMeasure sizes the buttons first, then the texts in the height the buttons leave, then the
 * header at its natural height, and finally shrinks or hides the header and stretches the texts to
 * fill the rest. onLayout puts the header at the top, the texts right below it and the buttons at
 * the bottom.
 */
package com.quaranix.postit.feature.ocr

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class OcrOnboardingLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

  private lateinit var header: View
  private lateinit var texts: View
  private lateinit var buttons: View

  /**
   * Children are bound to fields by id and any other id throws; a second child with the same id
   * replaces the earlier field reference.
   */
  override fun addView(child: View, index: Int, params: LayoutParams?) {
    when (child.id) {
      R.id.header -> header = child
      R.id.texts -> texts = child
      R.id.buttons -> buttons = child
      else -> throw IllegalArgumentException("Unknown child view: $child")
    }

    super.addView(child, index, params)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    // Fails at inflation if any of the three children is missing, since measuring and layout use
    // all three without checks.
    check(::header.isInitialized)
    check(::texts.isInitialized)
    check(::buttons.isInitialized)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    var childLeft =
      (width - paddingLeft - paddingRight) / 2 + paddingLeft - header.measuredWidth / 2
    var childTop = paddingTop
    header.layout(
      childLeft, childTop, childLeft + header.measuredWidth,
      childTop + header.measuredHeight
    )

    childLeft =
      (width - paddingLeft - paddingRight) / 2 + paddingLeft - texts.measuredWidth / 2
    // The texts start at the header's bottom, so a hidden header measured at zero size leaves them
    // at the top padding.
    childTop = header.bottom
    texts.layout(
      childLeft, childTop, childLeft + texts.measuredWidth,
      childTop + texts.measuredHeight
    )

    childTop = height - paddingBottom - buttons.measuredHeight
    childLeft =
      (width - paddingLeft - paddingRight) / 2 + paddingLeft - buttons.measuredWidth / 2
    buttons.layout(
      childLeft, childTop, childLeft + buttons.measuredWidth,
      childTop + buttons.measuredHeight
    )
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    val height = MeasureSpec.getSize(heightMeasureSpec)

    // Both specs must carry a real size, because these sizes become the inner bounds and the final
    // measured dimension.
    require(widthMode != MeasureSpec.UNSPECIFIED)
    require(heightMode != MeasureSpec.UNSPECIFIED)

    val innerWidth = width - paddingLeft - paddingRight
    val innerHeight = height - paddingTop - paddingBottom

    val buttonsWidth = buttons.childWidthSpec(innerWidth)
    buttons.measure(
      buttonsWidth,
      MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
    )

    val innerHeightLeftovers = innerHeight - buttons.measuredHeight
    val textsWidth = texts.childWidthSpec(innerWidth)
    val textsHeight = MeasureSpec.makeMeasureSpec(innerHeightLeftovers, MeasureSpec.AT_MOST)
    texts.measure(textsWidth, textsHeight)

    val headerWidth = header.childWidthSpec(innerWidth)
    // The header first reports its natural, unconstrained height so it can be compared with the
    // height still left.
    val headerHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    header.measure(headerWidth, headerHeight)

    val innerHeight2Leftovers = innerHeightLeftovers - texts.measuredHeight
    // The header is hidden when the leftover is under half its natural height. Example: inner
    // height 1000, buttons 200 and texts 600 leave 200; a 300 header (half 150) stays and is
    // clamped to 200, while a 500 header (half 250) is hidden and the texts take all 800.
    if (innerHeight2Leftovers < header.measuredHeight / 2) {
      header.visibility = View.INVISIBLE
      header.measure(
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
      )
      texts.measure(
        textsWidth, MeasureSpec.makeMeasureSpec(innerHeightLeftovers, MeasureSpec.EXACTLY)
      )
    } else {
      header.visibility = View.VISIBLE
      header.measure(
        headerWidth, MeasureSpec.makeMeasureSpec(
          if (header.measuredHeight <= innerHeight2Leftovers)
            header.measuredHeight
          else
            innerHeight2Leftovers, MeasureSpec.EXACTLY
        )
      )

      // The texts are stretched to exactly the height left after buttons, padding and the header's
      // final height; in the example above, 1000 - 200 - 200 = 600.
      texts.measure(
        textsWidth, MeasureSpec.makeMeasureSpec(
          height - buttons.measuredHeight - paddingTop - paddingBottom - header.measuredHeight,
          MeasureSpec.EXACTLY
        )
      )
    }

    setMeasuredDimension(width, height)
  }

  // Width spec for a child from its layout width, capped at the available width.
  @Suppress("NOTHING_TO_INLINE")
  private inline fun View.childWidthSpec(innerWidth: Int): Int =
    when (layoutParams.width) {
      LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
      LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
      else -> MeasureSpec.makeMeasureSpec(
        if (layoutParams.width > innerWidth) innerWidth else layoutParams.width,
        MeasureSpec.EXACTLY
      )
    }
}
