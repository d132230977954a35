/*
 * Checks the applyWindowInsets extension, whose listener receives the view, the dispatched insets
 * and the padding captured when the listener was set.
 */
package app.animation2

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewExtensionsTest {

    /** Each insets dispatch hands the listener the padding the view had at first, so insets do not stack up. */
    @Test
    fun insetsAreAddedToTheInitialPadding() {
        val view = View(RuntimeEnvironment.getApplication())
        view.setPadding(1, 2, 3, 4)
        view.applyWindowInsets { v, insets, initial ->
            v.setPadding(initial.left, initial.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, initial.right, initial.bottom)
            insets
        }
        // Only the top system-bar inset is set, to 24. Dispatching it twice must give 2 + 24 = 26,
        // not 2 + 24 + 24 = 50.
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 0)).build()
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        ViewCompat.dispatchApplyWindowInsets(view, insets)
        assertEquals(26, view.paddingTop)
    }
}
