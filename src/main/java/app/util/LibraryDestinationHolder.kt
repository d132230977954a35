package app.util

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import androidx.core.view.ViewCompat

/** View helpers of the library screen. */
object LibraryDestinationHolder {
    /** Tints the view's background with [tint] (null: untinted) in [mode]. */
    @JvmStatic
    fun setBackgroundTint(view: View, tint: ColorStateList?, mode: PorterDuff.Mode) {
        ViewCompat.setBackgroundTintList(view, tint)
        ViewCompat.setBackgroundTintMode(view, mode)
    }
}
