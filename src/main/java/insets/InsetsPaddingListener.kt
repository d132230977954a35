package insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Window-insets listener of the screens, chosen by kind; kind 5 pads a settings screen's root by
 * the system bars' left and right insets and passes the insets on unconsumed.
 */
class InsetsPaddingListener(val kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            5 -> {
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.updatePadding(left = systemBars.left, right = systemBars.right)
            }
        }
        return insets
    }
}
