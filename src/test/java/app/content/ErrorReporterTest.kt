/*
 * Tests three ErrorReporter helpers: the retry backoff computation, Bundle building from pairs,
 * and map inversion.
 */
package app.content

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorReporterTest {
    @Test
    fun backoffGrowsExponentiallyAndIsCappedAtFiveHours() {
        fun backoff(attempts: Int) = ErrorReporter.computeNextBackoff(
            true, attempts, 1, 30_000L, 1_000L, 0, false, 0L, 0L, 0L, Long.MAX_VALUE,
        )
        // With 3 attempts the expected delay is 1,000 ms plus 120,000 ms, which is 30,000 ms times
        // 4.
        assertEquals(1_000L + 120_000L, backoff(3))
        // At 20 attempts the growth stops at 18,000,000 ms, which is five hours, plus the same
        // 1,000 ms.
        assertEquals(1_000L + 18_000_000L, backoff(20))
    }

    @Test
    fun toBundleRejectsUnsupportedValues() {
        // A null value is accepted; only a value of an unsupported type throws.
        val bundle = ErrorReporter.toBundle("count" to 3, "name" to null)
        assertEquals(3, bundle.getInt("count"))
        assertThrows(IllegalArgumentException::class.java) { ErrorReporter.toBundle("key" to Any()) }
    }

    @Test
    fun invertMapReturnsValuesMappedToKeys() {
        // Each value becomes a key that maps back to its original key.
        assertEquals(mapOf(1 to "a", 2 to "b"), ErrorReporter.invertMap(linkedMapOf("a" to 1, "b" to 2)))
    }
}
