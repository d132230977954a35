/*
 * Checks how InsetsListener sorts dispatched window insets into a DefaultInsets holder and whether
 * it consumes them. The insets used have a 24-pixel status bar at the top and a 48-pixel
 * navigation bar at the bottom.
 */
package app.insets

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsetsListenerTest {
    private val view = View(RuntimeEnvironment.getApplication())
    private val dispatched = WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
        .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
        .build()

    @Test
    fun eachTypeLandsInItsHolderAndConsumingStopsDispatch() {
        val insets = DefaultInsets()
        val result = InsetsListener(insets, true).onApplyWindowInsets(view, dispatched)
        assertEquals(24, insets.statusBars.top.value)
        assertEquals(48, insets.navigationBars.bottom.value)
        // The system-bar holder combines both: top 24 comes from the status bar and bottom 48 from
        // the navigation bar.
        assertEquals(24, insets.systemBars.top.value)
        assertEquals(48, insets.systemBars.bottom.value)
        assertTrue(result.isConsumed)
    }

    @Test
    fun unconsumedInsetsPassOnUnchanged() {
        // With consuming off, the listener hands back the very same object, checked by identity.
        assertSame(dispatched, InsetsListener(DefaultInsets(), false).onApplyWindowInsets(view, dispatched))
    }
}
