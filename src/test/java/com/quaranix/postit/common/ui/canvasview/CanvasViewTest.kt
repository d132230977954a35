/*
 * Lays out a CanvasView holding a 1000 by 1000 child, centres and zooms it, then resizes the view
 * and checks that the shown centre and zoom hold. A second test checks the fling end position
 * computed by the touch handler. shownCentre converts the view's centre point to content
 * coordinates using the current zoom and scroll.
 */
package com.quaranix.postit.common.ui.canvasview

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sytelio.CanvasTouchHandler

/** The board's canvas keeps what it shows (centre and zoom) when its size changes. */
@RunWith(RobolectricTestRunner::class)
class CanvasViewTest {

    private fun CanvasView.layoutAt(width: Int, height: Int) {
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        )
        layout(0, 0, width, height)
    }

    private fun CanvasView.shownCentre() = Pair(
        toContentX(centerXInView, currentZoom, scrollX),
        toContentY(centerYInView, currentZoom, scrollY),
    )

    @Test
    fun resizeKeepsCentreAndZoom() {
        val canvas = CanvasView(RuntimeEnvironment.getApplication(), null)
        canvas.addView(View(canvas.context).apply { minimumWidth = 1000; minimumHeight = 1000 })
        canvas.layoutAt(400, 300)

        canvas.applyZoom(1f)
        canvas.centerOn(700f, 500f, true)
        // The view is laid out again after centring, before the centre is read.
        canvas.layoutAt(400, 300)
        val before = canvas.shownCentre()
        assertEquals(700f, before.first, 1f)
        assertEquals(500f, before.second, 1f)

        // Width and height are swapped. The centre (700, 500) and zoom 1 must hold to within one
        // unit.
        canvas.layoutAt(300, 400)
        val after = canvas.shownCentre()
        assertEquals(1f, canvas.currentZoom, 0.001f)
        assertEquals(700f, after.first, 1f)
        assertEquals(500f, after.second, 1f)
    }

    /** A fling goes on in its own direction and ends where the fling friction stops it. */
    @Test
    fun flingEndsAheadOfItsStart() {
        val canvas = CanvasView(RuntimeEnvironment.getApplication(), null)
        // The fling starts at 100, is bounded by 0 and 10000, and has velocity 2000. The expected
        // end is 100 + 2000 / (4.2 × friction), to within one unit.
        val end = CanvasTouchHandler.computeFlingPosition(canvas.touchHandler, canvas.flingX, canvas.springX, 100, 0, 10000, 2000f)
        assertEquals(100 + 2000f / (4.2f * canvas.flingX.friction), end.toFloat(), 1f)
    }
}
