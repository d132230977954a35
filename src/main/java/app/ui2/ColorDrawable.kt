/*
 * Draws an anti-aliased oval stretched to the current bounds, so bounds that are not square give
 * an ellipse. Colour, alpha and colour filter all live on one Paint, and each change redraws.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue

/**
 * A colour swatch: a filled circle within its bounds, [intrinsicSize] (24dp) wide and high.
 */
class ColorDrawable(context: Context) : Drawable() {
    /**
     * The size is rounded down to whole pixels. For example, 24dp at density 1.33 is 31.92, which
     * becomes 31 px.
     */
    val intrinsicSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(color: Int) {
        // An unchanged colour returns early, so repeated calls with the same colour trigger no
        // redraw.
        if (paint.color == color) return
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawOval(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), paint)
    }

    override fun getIntrinsicWidth() = intrinsicSize

    override fun getIntrinsicHeight() = intrinsicSize

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Reported as translucent because the area outside the oval is left transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
