/*
 * Keeps a view's margins equal to its stored original margins plus the system bar and display
 * cutout insets, on each enabled side. Disabled sides keep their current margin. The insets are
 * returned unconsumed.
 */
package app.ui2

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class MarginInsetsListener(
    private val view: View,
    private val originalMargins: Insets,
    private val left: Boolean,
    private val top: Boolean,
    private val right: Boolean,
    private val bottom: Boolean,
): OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val extraSpace = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        // The margins are recomputed from the originals on every call, so they never accumulate.
        // For example, a top margin of 8 with a 24 status bar inset gives 32.
        val targetValues = Insets.add(originalMargins, extraSpace)
        (this.view.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.leftMargin = if (left) targetValues.left else it.leftMargin
            it.topMargin = if (top) targetValues.top else it.topMargin
            it.rightMargin = if (right) targetValues.right else it.rightMargin
            it.bottomMargin = if (bottom) targetValues.bottom else it.bottomMargin
            this.view.layoutParams = it
        }
        return windowInsets
    }
}
