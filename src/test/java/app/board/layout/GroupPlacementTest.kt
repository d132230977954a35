/*
 * Checks where a new 50 × 50 group lands among existing group frames.
 */
package app.board.layout

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import com.google.android.gms.internal.measurement.UiUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupPlacementTest {
    /**
     * The gap between groups equals the default group height.
     */
    private val gap = GroupDefaults.size.height

    /**
     * findFreeSpot writes its answer into the PointF it is given.
     */
    private fun spot(frames: List<RectF>): PointF = PointF().also { UiUtils.findFreeSpot(frames, SizeF(50f, 50f), it) }

    @Test
    fun firstGroupGoesToTheOrigin() {
        assertEquals(PointF(0f, 0f), spot(emptyList()))
    }

    @Test
    fun newGroupGoesRightOfTheNearestFreeSideWithAGap() {
        assertEquals(PointF(100f + gap, 0f), spot(listOf(RectF(0f, 0f, 100f, 100f))))
    }

    @Test
    fun takenSpotIsSkippedForTheNextNearest() {
        val a = RectF(0f, 0f, 100f, 100f)
        val b = RectF(100f + gap, 0f, 200f + gap, 100f)
        // With the right side of a taken by b, the next spot is below a, at y = 100 + gap.
        assertEquals(PointF(0f, 100f + gap), spot(listOf(a, b)))
    }
}
