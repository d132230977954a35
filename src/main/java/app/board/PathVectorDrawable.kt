/*
 * Draws a fixed list of filled paths, stretched from viewport coordinates to whatever bounds it is
 * given, and reports the stored size as its intrinsic size.
 */
package app.board

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.Size
import android.util.SizeF
import androidx.core.graphics.withSave

class PathVectorDrawable(
    val size: Size,
    val viewport: SizeF,
    val paths: Array<PathAndPaint>,
) : Drawable() {

    override fun draw(canvas: Canvas) {
        // The canvas is translated, then scaled, inside a saved state. A 24×24 viewport in bounds
        // (10,10,58,106) draws at scale 2 by 4 with offset 10,10, and the canvas is restored
        // afterwards.
        canvas.withSave {
            val bounds = bounds

            translate(
                bounds.left.toFloat(), bounds.top.toFloat(),
            )
            scale(
                bounds.width() / viewport.width, bounds.height() / viewport.height
            )
            paths.forEach { pathAndPaint ->
                canvas.drawPath(pathAndPaint.path, pathAndPaint.paint)
            }
        }
    }

    /**
     * Alpha and color filters are not supported, and setting either throws.
     */
    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return size.width
    }

    override fun getIntrinsicHeight(): Int {
        return size.height
    }

    companion object {
        const val defaultIndex = 0
    }
}
