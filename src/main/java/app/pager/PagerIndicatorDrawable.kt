/*
 * Draws one filled circle with its own paint, centred in its bounds and always reported as
 * translucent. Alpha and colour filter go to the paint and redraw. The owner sets paint.color
 * itself, because color is only stored here.
 */
package app.pager

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.math.min

class PagerIndicatorDrawable : Drawable() {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var color = 0

    var radiusFraction = 0f

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val width = bounds.width()
        val height = bounds.height()
        // Half the shorter side times radiusFraction: a 20x30 bound at 0.5 gives radius 5.
        val radius = min(width, height) / 2f * radiusFraction
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(color: ColorFilter?) {
        paint.colorFilter = color
        invalidateSelf()
    }

}
