package drawable

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

// Wraps a drawable but never reports any padding of its own.
internal class NoPaddingDrawable(drawable: Drawable) : DrawableWrapper(drawable) {
    /**
     * Returning false tells the host view this drawable adds no padding.
     */
    override fun getPadding(padding: Rect): Boolean {
        return false
    }
}
