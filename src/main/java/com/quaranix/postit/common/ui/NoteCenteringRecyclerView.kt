/*
 * RecyclerView that narrows its content to a centered column by rewriting its left and right
 * padding during each layout. The column width is the available width capped at maxContentWidth,
 * or the padded height times heightScale if that is smaller; heightScale comes from the first
 * styled attribute. layoutGuard suppresses the requestLayout that setPadding would trigger from
 * inside onLayout.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView
import g3.j0_2
import app.sync.DispatchWrapper
import math.MathUtils
import w2.f_2
import app.ui2.ThemeAttributes

class NoteCenteringRecyclerView(
  context: Context,
  attrs: AttributeSet?
) : RecyclerView(context, attrs) {

  val maxContentWidth: Int =
      MathUtils.round(
          TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_MM, 76.2f, resources.displayMetrics
          )
      )
  var heightScale: Float = 1f
  var insets = f_2.e
  val horizontalPadding: Int =
      TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics
      ).toInt()

  init {
    j0_2.u(
        this,
        DispatchWrapper(
            18,
            this
        )
    )
    context.obtainStyledAttributes(
        attrs,
        ThemeAttributes.ICON_ATTRS
    )
        .run {
          try {
            getFloat(
                0,
                heightScale
            )
                .let {
                  if (heightScale != it) {
                    heightScale = it
                    requestLayout()
                  }
                }
          }
          finally {
            recycle()
          }
        }
  }

  // Pads the list horizontally so the content is centered, limited by the max width and the scaled height.
  override fun onLayout(
    changed: Boolean,
    l: Int,
    t: Int,
    r: Int,
    b: Int
  ) {
    // With insets.a and insets.c at 0, a measuredWidth of 1080 and a horizontalPadding of 84 give
    // 912, capped to 900 if maxContentWidth is 900; a padded height of 1800 at scale 1 gives h =
    // 1800, so x is 900 and each side gets (1080 - 900) / 2 = 90.
    val w = (measuredWidth - 2 * horizontalPadding - insets.a - insets.c).let {
      val max = maxContentWidth
      if (it > max) {
        max
      } else {
        it
      }
    }
    val h = MathUtils.round(
        (measuredHeight - paddingTop - paddingBottom) *
            heightScale
    )

    val x = if (w > h) h else w
    val newPadding = (measuredWidth - x - insets.a - insets.c ) / 2

    if (paddingLeft != newPadding + insets.a || paddingRight != newPadding +
        insets.c) {
      layoutGuard++
      try {
        setPadding(
            newPadding + insets.a,
            paddingTop,
            newPadding + insets.c,
            paddingBottom
        )
      }
      finally {
        layoutGuard--
      }
    }
    super.onLayout(changed, l, t, r, b)
  }

  var layoutGuard = 0

  override fun requestLayout() {
    if (layoutGuard == 0) {
      super.requestLayout()
    }
  }
}
