package com.quaranix.postit.feature.board

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A CoordinatorLayout behavior that measures its child at its own size with no limits and places
 * it at the top-left corner. The parent's specs and used space are ignored, and returning true
 * tells CoordinatorLayout that the child was handled.
 */
object TransitionCaptureImageBehavior : CoordinatorLayout.Behavior<View>() {
    override fun onLayoutChild(
        layout: CoordinatorLayout,
        view: View,
        layoutDirection: Int
    ): Boolean {
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return true
    }

    override fun onMeasureChild(
        layout: CoordinatorLayout,
        view: View,
        widthSpec: Int,
        widthUsed: Int,
        heightSpec: Int,
        heightUsed: Int
    ): Boolean {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return true
    }
}
