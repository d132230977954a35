/*
 * Checks small geometry and utility helpers. Bounds must resize around its centre and report only
 * real changes. MathUtils and AppUtils must reject empty ranges and out-of-order indices, negative
 * degrees must normalise, and retryOnException must count its attempts and keep earlier failures.
 */
package app.shape

import app.board.layout.Bounds
import app.support.AppUtils
import app.util3.retryOnException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShapeHelpersTest {
    @Test
    fun frameResizesAroundItsCentreAndReportsOnlyRealChanges() {
        val frame = Bounds(0f, 0f, 100f, 40f)
        // The 100 by 40 frame has its centre at (50, 20), so resizing it to 60 by 20 gives left
        // 20, top 10, right 80 and bottom 30. The call returns true because the frame changed.
        assertTrue(frame.centerRectIn(60f, 20f))
        assertEquals(Bounds(20f, 10f, 80f, 30f), frame)
        // Passing the frame's current edges again is no change, so updateRect must return false.
        assertFalse(frame.updateRect(20f, 10f, 80f, 30f))
        // Centring at the origin keeps the 60 by 20 size, giving -30..30 across and -10..10 down.
        frame.centerRectAt(0f, 0f)
        assertEquals(Bounds(-30f, -10f, 30f, 10f), frame)
    }

    @Test
    fun emptyRangeAndOutOfOrderIndicesAreRejected() {
        try {
            // A minimum of 2 above a maximum of 1 is an empty range and must throw.
            MathUtils.coerceIn(5f, 2f, 1f)
            fail()
        } catch (expected: IllegalArgumentException) {
        }
        try {
            // A start of 3 after an end of 2 is out of order and must throw even though the list
            // has three items.
            AppUtils.checkRange(3, 2, listOf(1, 2, 3))
            fail()
        } catch (expected: IllegalArgumentException) {
        }
        // -30 + 360 = 330, so the result lands in one full turn.
        assertEquals(330f, AppUtils.normalizeDegrees(-30f))
    }

    @Test
    fun retriesUntilTheLimitAndKeepsEarlierFailuresAsSuppressed() = runBlocking {
        var calls = 0
        try {
            // The block throws on every call, with its attempt number in the message. With a limit
            // of 2 it must run three times, rethrow the last attempt's exception, and attach
            // exactly one earlier failure as suppressed.
            retryOnException(2, { _, _ -> }, { _, _ -> true }) { calls++; throw IllegalStateException("attempt $it") }
            fail()
        } catch (last: IllegalStateException) {
            assertEquals("attempt 2", last.message)
            assertEquals("attempt 1", last.suppressed.single().message)
        }
        assertEquals(3, calls)
    }
}
