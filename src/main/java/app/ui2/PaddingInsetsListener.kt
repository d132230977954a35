/*
 * Sets a view's padding on the chosen sides to the stored base values plus the insets of the given
 * type. The padding is recomputed from the base on each call, so repeated dispatches do not stack.
 */
package app.ui2

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.internal.measurement.ViewGeometry

class PaddingInsetsListener(
    private val view: View,
    private val originalMargins: Insets,
    private val type: Int,
    private val left: Boolean,
    private val top: Boolean,
    private val right: Boolean,
    private val bottom: Boolean,
    private val consume: Boolean,
): OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val extraSpace = windowInsets.getInsets(type)
        val targetValues = Insets.add(originalMargins, extraSpace)
        ViewGeometry.setPaddingFromInsets(this.view, targetValues, left, top, right, bottom)
        // Returning CONSUMED reports every inset as used, so views further down see none left.
        if (consume) {
            return WindowInsetsCompat.CONSUMED
        } else {
            return windowInsets
        }
    }
}
