package common

import android.view.View
import android.view.ViewGroup

/**
 * A view's margins as laid out, taken once so that later inset passes add to them instead of
 * stacking up (the margin twin of app.animation2.InitialPadding).
 */
class InitialMargins(view: View) {
    private val params = view.layoutParams as? ViewGroup.MarginLayoutParams

    val left: Int = params?.leftMargin ?: 0
    val top: Int = params?.topMargin ?: 0
    val right: Int = params?.rightMargin ?: 0
    val bottom: Int = params?.bottomMargin ?: 0
}
