/*
 * Draws an OrientedBitmap so that it covers its bounds and is centered, with the EXIF orientation
 * applied first and then a center-crop scale. updateMatrix rebuilds the cached drawMatrix, and
 * onBoundsChange calls it whenever the bounds change. draw only paints the bitmap through that
 * cached matrix with the shared paint. Assigning holder does not rebuild the matrix, so
 * updateMatrix has to be called afterwards for the new bitmap to be placed.
 */
package app.ui2

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import app.content.OrientedBitmap
import app.util3.applyExifTransform

class CenteredBitmapDrawable(var holder: OrientedBitmap?) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val matrix = Matrix()
    private val drawMatrix = Matrix()

    /** Maps the bitmap's pixels to the bounds, as drawn. */
    val imageMatrix: Matrix get() = drawMatrix

    // Scales the oriented bitmap around the center of the bounds so that it covers them completely.
    fun updateMatrix() {
        // Empty bounds keep the previous matrix, and the early return also avoids dividing by a
        // zero bounds height further down.
        if (bounds.isEmpty) {
            return
        }
        val orientedBitmap = holder ?: return
        val bitmap = orientedBitmap.bitmap
        drawMatrix.reset()
        matrix.reset()
        // Moves the oriented image so that its center lands on the center of the bounds; the scale
        // below is then taken around that same center.
        matrix.postTranslate(
            bounds.exactCenterX() - orientedBitmap.orientedWidth / 2.0f,
            bounds.exactCenterY() - orientedBitmap.orientedHeight / 2.0f,
        )
        val aspectRatio = orientedBitmap.orientedWidth.toFloat() / orientedBitmap.orientedHeight
        // Picks the larger scale so the image covers the bounds and any overflow is cropped. For
        // example, 200x100 bounds (ratio 2) and a 100x100 oriented image (ratio 1) give 2 > 1, so
        // scale = 200/100 = 2, and the 200x200 result overflows 50 px above and below.
        val scale = if (bounds.width().toFloat() / bounds.height() > aspectRatio) {
            bounds.width().toFloat() / orientedBitmap.orientedWidth
        } else {
            bounds.height().toFloat() / orientedBitmap.orientedHeight
        }
        matrix.postScale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY())
        // The EXIF transform uses the raw bitmap width and height and maps raw pixels into
        // oriented space. postConcat then appends the centering and scaling, so the order matters:
        // reversing it would rotate the already-centered image.
        drawMatrix.applyExifTransform(orientedBitmap.orientation, bitmap.width, bitmap.height)
        drawMatrix.postConcat(matrix)
    }

    /**
     * Draws nothing while there is no holder.
     */
    override fun draw(canvas: Canvas) {
        val bitmap = holder?.bitmap ?: return
        canvas.drawBitmap(bitmap, drawMatrix, paint)
    }

    override fun getAlpha(): Int {
        return paint.alpha
    }

    /**
     * Reports zero when there is no holder, so containers treat the drawable as having no
     * intrinsic size.
     */
    override fun getIntrinsicHeight(): Int {
        val orientedBitmap = holder
        if (orientedBitmap != null) {
            return orientedBitmap.orientedHeight
        }
        return 0
    }

    override fun getIntrinsicWidth(): Int {
        val orientedBitmap = holder
        if (orientedBitmap != null) {
            return orientedBitmap.orientedWidth
        }
        return 0
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        // The bitmap or the alpha may leave pixels transparent.
        return android.graphics.PixelFormat.TRANSLUCENT
    }

    override fun isFilterBitmap(): Boolean {
        return paint.isFilterBitmap
    }

    override fun onBoundsChange(rect: Rect) {
        super.onBoundsChange(rect)
        updateMatrix()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    override fun setFilterBitmap(filter: Boolean) {
        paint.isFilterBitmap = filter
    }
}
