package insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.graphics.Insets

/** Kind 10: keeps a bottom view above the navigation bar by adding the bar to its own padding. */
class InsetsCallback(private val kind: Int, private val padding: Insets) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            else -> {
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(padding.left, padding.top, padding.right, padding.bottom + bars.bottom)
            }
        }
        return insets
    }
}
