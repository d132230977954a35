package app.views

import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.animation2.applyWindowInsets

/** Pads the view by the system bars' insets on its sides, and on its top and bottom where asked. */
fun View.applyInset(top: Boolean = true, bottom: Boolean = true) {
    applyWindowInsets { view, insets, initialPadding ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            initialPadding.left + bars.left, initialPadding.top + if (top) bars.top else 0,
            initialPadding.right + bars.right, initialPadding.bottom + if (bottom) bars.bottom else 0
        )
        insets
    }
}
