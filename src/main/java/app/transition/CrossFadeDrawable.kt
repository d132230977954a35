/*
 * Draws a cross-fade between two bitmaps on a background rect. The end bitmap is fitted inside the
 * bounds. The start bitmap is center-cropped over it on a foreground rect, in a layer whose alpha
 * falls as progress rises.
 */
package app.transition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.withSave
import kotlin.math.roundToInt
import kotlin.math.max
import kotlin.math.min

/**
 * A helper class to enable cross fading of bitmap drawables.
 * It paints the [endBitmap] and, on top of it, the [startBitmap] over [foregroundPaint]
 * in a layer that fades out as [progress] goes from 0 to 1.
 */
class CrossFadeDrawable(
    view: View,
    foregroundColor: Int,
    private val startBitmap: Bitmap,
    backgroundColor: Int,
    private val endBitmap: Bitmap
) : Drawable() {

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val backgroundPaint = Paint().apply { color = backgroundColor }
    private val foregroundPaint = Paint().apply { color = foregroundColor }
    private val parentView = view
    /**
     * Expected in 0..1: at 0 the start layer is fully opaque, and at 1 it is invisible.
     */
    var progress = 0.0f

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, backgroundPaint)

        // Fit-inside scale measured in screen pixels. For example, bounds of 200x100 at view scale
        // 1 with a 400x400 end bitmap give min(0.5, 0.25) = 0.25, so the bitmap is drawn at
        // 100x100.
        val s = min(
            bounds.width() * parentView.scaleX / endBitmap.width.toFloat(),
            bounds.height() * parentView.scaleY / endBitmap.height.toFloat()
        )

        canvas.withSave {
            translate(bounds.exactCenterX(), bounds.exactCenterY())
            // Dividing by the view's own scale turns the screen-pixel factor back into local
            // canvas units, so the parent's scaleX/scaleY is not applied twice.
            scale(s / parentView.scaleX, s / parentView.scaleY)
            drawBitmap(endBitmap, -endBitmap.width / 2.0f, -endBitmap.height / 2.0f, bitmapPaint)
        }

        canvas.withSave {
            // For example, progress 0.25 gives round(191.25) = 191.
            val layerAlpha = (255 * (1.0f - progress)).roundToInt()
            // withSave restores to its checkpoint count, which also pops this layer and composites
            // it with layerAlpha.
            canvas.saveLayerAlpha(
                bounds.left.toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                layerAlpha
            )
            canvas.drawRect(bounds, foregroundPaint)

            canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
            canvas.scale(1.0f / parentView.scaleX, 1.0f / parentView.scaleY)
            // max makes the start bitmap cover the area the end bitmap occupies (center-crop), so
            // no gap shows around it while it fades.
            val startScale = max(
                s * endBitmap.width / startBitmap.width.toFloat(),
                s * endBitmap.height / startBitmap.height.toFloat()
            )
            canvas.scale(startScale, startScale)
            canvas.drawBitmap(startBitmap, -startBitmap.width / 2.0f, -startBitmap.height / 2.0f, bitmapPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        // Transparency is driven only by progress, so alpha cannot be set from outside.
        throw UnsupportedOperationException()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }
}
