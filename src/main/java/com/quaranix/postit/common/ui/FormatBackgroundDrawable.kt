/*
 * Fills the drawable's bounds with a rounded rectangle drawn by one shared paint. setColor
 * replaces that paint's colour, and the Drawable setters change its alpha and colour filter; each
 * change asks for a redraw.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.TypedValue

/**
 * The coloured badge behind an export format's name (ExportFormatView): a rounded rectangle in the
 * colour of [fallbackColor], which [setColor] changes.
 */
class FormatBackgroundDrawable(context: Context) : Drawable() {
    val fallbackColor = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF808080.toInt() }
    /**
     * Four density-independent pixels, converted to pixels once from the display metrics at
     * construction.
     */
    private val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics)
    private val rect = RectF()

    fun setColor(color: Int) {
        // A paint colour includes its alpha, so setAlpha(128) followed by a full-alpha setColor
        // draws opaque again.
        fallbackColor.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fallbackColor)
    }

    override fun setAlpha(alpha: Int) {
        fallbackColor.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fallbackColor.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
