/*
 * A Robolectric test captures start values with ScalingChangeBounds(allowRotation = false) on a
 * rotated child of a scaled parent. It checks the two rectangles stored under namespaced keys, one
 * in the view's own terms and one on screen.
 */
package com.quaranix.postit.common.ui.transition

import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import androidx.transition.TransitionValues
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScalingChangeBoundsTest {

    /** Without rotation a quarter-turned view is taken upright with its sides swapped about its centre; on screen its parents' scale applies. */
    @Test
    fun quarterTurnIsCapturedUprightAndScaledByParents() {
        val context = RuntimeEnvironment.getApplication()
        // The parent is never laid out, so its size is zero and its 2x scale acts about the
        // origin.
        val parent = FrameLayout(context).apply { scaleX = 2f; scaleY = 2f }
        val view = View(context)
        parent.addView(view)
        view.layout(0, 0, 100, 40)
        // The view is 100 by 40, and a 90 degree turn about its centre (50, 20) makes it 40 wide
        // and 100 tall on screen.
        view.rotation = 90f

        val values = TransitionValues(view)
        ScalingChangeBounds(allowRotation = false).captureStartValues(values)

        // Upright with swapped sides about (50, 20): left 50 - 20 = 30, right 70, top 20 - 50 =
        // -30, bottom 70.
        assertEquals(RectF(30f, -30f, 70f, 70f), values.values["com.quaranix.postit:ScalingChangeBounds:viewBounds"])
        // The parent's 2x scale doubles every coordinate of the view bounds.
        assertEquals(RectF(60f, -60f, 140f, 140f), values.values["com.quaranix.postit:ScalingChangeBounds:screenBounds"])
        // Capturing without rotation leaves the view's own rotation at 90.
        assertEquals(90f, view.rotation)
    }
}
