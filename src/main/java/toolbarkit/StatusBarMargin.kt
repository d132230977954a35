package toolbarkit

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams

/**
 * Keeps the view below the status bar: its top margin becomes the margin from the layout plus the
 * status-bar inset, on every inset pass.
 */
fun View.applyStatusBarMargin() {
    val initialTop = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        view.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = initialTop + top }
        insets
    }
}
