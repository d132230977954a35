package tint

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** Tints the drawable with [tint] (a view's text colours, say). */
fun Drawable.applyTintList(tint: ColorStateList?) {
    DrawableCompat.setTintList(this, tint)
}
