package com.quaranix.postit.feature.notedetails

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.core.mmToPx
import com.google.android.gms.internal.measurement.DensityUtils
import kotlin.math.roundToInt

/**
 * A RecyclerView that centers its children with horizontal padding and limits their width.
 */
class NoteDetailsRecyclerView(context: Context, attrs: AttributeSet?) :
  RecyclerView(context, attrs) {

  private val maxWidth = mmToPx(resources, 76.2f).roundToInt()
  private val sidePadding = DensityUtils.dpToPx(resources, 32f)
  private var suppressLayoutDepth = 0

  /**
   * While the padding is being changed inside onMeasure, layout requests are dropped so setPadding
   * does not schedule another pass; the depth counter lets nested suppressions unwind correctly.
   */
  override fun requestLayout() {
    if (suppressLayoutDepth == 0) {
      super.requestLayout()
    }
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    super.onMeasure(widthSpec, heightSpec)

    // The padding is derived from our own measured size.
    var contentWidth = measuredWidth - sidePadding * 2
    // The content width is capped at maxWidth and then at 60% of the inner height, so whichever of
    // the two is smaller wins.
    contentWidth = if (contentWidth > maxWidth) maxWidth else contentWidth

    // Keep the width within 60% of the available height.
    val maxHeight =
      ((measuredHeight - paddingTop - paddingBottom) * 0.6f).roundToInt()
    contentWidth = if (contentWidth > maxHeight) maxHeight else contentWidth

    // Half of the leftover width goes on each side; the children are re-measured only when the
    // padding actually changes, which keeps this from repeating.
    val contentPadding = (measuredWidth - contentWidth) / 2
    if (contentPadding != paddingLeft) {
      suppressLayoutDepth++
      try {
        setPadding(
          contentPadding,
          paddingTop, contentPadding, paddingBottom
        )
      } finally {
        // Decremented in finally so an exception from setPadding cannot leave layout requests
        // suppressed for good.
        suppressLayoutDepth--
      }

      super.onMeasure(widthSpec, heightSpec)
    }
  }
}
