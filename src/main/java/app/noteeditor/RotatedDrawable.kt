/*
 * Rotates a drawable for display. It reports the swapped intrinsic size and hands the wrapped
 * drawable swapped bounds, so the drawable lays out in its own orientation before draw turns it.
 */
package app.noteeditor

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import androidx.core.graphics.withRotation
import androidx.core.graphics.withTranslation

/** Shows the wrapped drawable turned a quarter turn counter-clockwise, with width and height swapped. */
class RotatedDrawable(drawable: Drawable) : DrawableWrapper(drawable) {
    override fun draw(canvas: Canvas) {
        val drawable = drawable ?: return
        // Take an inner drawable 40 wide and 20 tall. Rotating by -90 about (0, 40) and then
        // shifting right by 40 moves a point (x, y) to (y, 40 - x), so the drawing fills x 0..20
        // and y 0..40.
        canvas.withTranslation(drawable.intrinsicWidth.toFloat()) {
            canvas.withRotation(-90f, pivotX = 0f, pivotY = drawable.intrinsicWidth.toFloat()) {
                drawable.draw(canvas)
            }
        }
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable?.setBounds(top, left, bottom, right)
    }

    override fun getIntrinsicWidth(): Int = drawable?.intrinsicHeight ?: -1
    override fun getIntrinsicHeight(): Int = drawable?.intrinsicWidth ?: -1
}
