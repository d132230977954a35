/*
 * Handles each insets dispatch to the view. It copies five inset types (system bars, system
 * gestures, status bars, navigation bars and IME) into the shared DefaultInsets holder, then
 * decides what the child views receive.
 */
package app.insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class InsetsListener(
    private val insets: DefaultInsets,
    private val consumed: Boolean,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        updateInsets(this.insets.systemBars, insets, WindowInsetsCompat.Type.systemBars())
        updateInsets(this.insets.systemGestures, insets, WindowInsetsCompat.Type.systemGestures())
        updateInsets(this.insets.statusBars, insets, WindowInsetsCompat.Type.statusBars())
        updateInsets(this.insets.navigationBars, insets, WindowInsetsCompat.Type.navigationBars())
        updateInsets(this.insets.ime, insets, WindowInsetsCompat.Type.ime())

        // When consumed is set, child views get no insets. Otherwise the same insets pass on
        // unchanged.
        return if (consumed) {
            WindowInsetsCompat.CONSUMED
        } else {
            insets
        }
    }
}
