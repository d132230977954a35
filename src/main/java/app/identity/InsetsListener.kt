package app.identity

import android.view.View
import android.view.WindowInsets

/** Passes window insets through unchanged. */
class InsetsListener(private val kind: Int) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        // Both kinds return the insets unconsumed, so child views still receive them.
        return when (kind) {
            // main settings screen
            0 -> insets
            // user profile screen
            else -> insets
        }
    }
}
