package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import themes.colorFromAttribute

object DrawableUtils {
    /** The drawable that the theme attribute [attr] points at, or null when the theme sets none. */
    fun resolveDrawable(context: Context, attr: Int): Drawable? {
        val a = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return a.getDrawable(0)
        } finally {
            a.recycle()
        }
    }
}

/** Tints [drawable] with the theme colour that [attr] names, and returns it. */
fun tintFromThemeAttr(drawable: Drawable, context: Context, attr: Int): Drawable =
    drawable.mutate().also { it.setTint(context.colorFromAttribute(attr)) }
