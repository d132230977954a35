/*
 * Draws a bitmap scaled to fill the drawable's bounds and reports the bitmap's pixel size as its
 * intrinsic size, so a host that sizes it that way shows it one to one; alpha and colour filter go
 * to the one shared paint.
 */
package com.quaranix.postit.common.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A capture's photo drawn at its own pixel size (the board's capture-to-board animation shows it). */
class CaptureImageDrawable(val image: Bitmap) : Drawable() {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    override fun draw(canvas: Canvas) {
        // A null source rectangle takes the whole bitmap.
        canvas.drawBitmap(image, null, bounds, paint)
    }

    override fun getIntrinsicWidth(): Int = image.width

    override fun getIntrinsicHeight(): Int = image.height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
