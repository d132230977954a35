/*
 * Holds one note's layers and the transform for drawing a base bitmap under them, and on
 * construction checks that every layer uses the note's size class. draw clips to baseClip, centres
 * and scales the base image inside the note's size, then restores the canvas. isQuarterTurn reads
 * rotation in radians: π/2 gives 90°, not a multiple of 180, so it is true.
 */
package app.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import app.content.ContentScaleMode
import app.geo.SizeClass
import app.support.AppUtils
import app.wrapper.MultiRoleHolder
import appsupport.MathUtils

/**
 * 笔记层：一张笔记的图层集合，包含笔记颜色、擦除层、文字层和绘制层。
 */
data class NoteLayer(
    val sizeClass: SizeClass,
    val contentSizeClass: SizeClass = sizeClass,
    val noteColor: Int,
    val eraseLayer: DrawLayer = MultiRoleHolder(sizeClass),
    val textLayer: NoteTextSnapshot? = null,
    val drawLayer: DrawLayer = MultiRoleHolder(sizeClass),
    val contentScaleMode: ContentScaleMode? = null,
    val baseClip: ClipRect = ClipRect(sizeClass),
    val baseScaleX: Float = 1f,
    val baseScaleY: Float = 1f,
    val rotation: Float = 0f,
) {
    init {
        require(eraseLayer.sizeClass == sizeClass)
        require(textLayer == null || textLayer.sizeClass == sizeClass)
        require(drawLayer.sizeClass == sizeClass)
        // contentScaleMode must be set exactly when contentSizeClass differs from sizeClass, and
        // must be null when they match.
        if (sizeClass != contentSizeClass) {
            requireNotNull(contentScaleMode)
        } else {
            require(contentScaleMode == null)
        }
    }

    // 旋转角取整到 90° 的倍数后，是否为奇数个四分之一圈
    val isQuarterTurn: Boolean
        get() = AppUtils.roundToIntStep(MathUtils.roundToInt(Math.toDegrees(rotation.toDouble()).toFloat()), 90) % 180 != 0

    fun draw(canvas: Canvas, baseSize: SizeClass, baseImage: Bitmap, paint: Paint?) {
        val baseDimensions = baseSize.size
        val bitmapWidth = baseDimensions.width
        val bitmapHeight = baseDimensions.height
        val save = canvas.save()
        try {
            canvas.clipRect(baseClip.left, baseClip.top, baseClip.right, baseClip.bottom)
            val size = sizeClass.size
            // The image is stretched to fill a baseSize area, which is centred on this note's size
            // after baseScaleX/Y are applied.
            canvas.translate(size.width / 2f, size.height / 2f)
            canvas.scale(baseScaleX, baseScaleY)
            canvas.translate(-bitmapWidth / 2f, -bitmapHeight / 2f)
            canvas.scale(bitmapWidth / baseImage.width, bitmapHeight / baseImage.height)
            canvas.drawBitmap(baseImage, 0f, 0f, paint)
        } finally {
            // Restoring in finally undoes the clip and transforms even if drawing throws.
            canvas.restoreToCount(save)
        }
    }

}
