/*
 * Draws one filled rectangle with the current noteSize's aspect ratio, centred in the drawable's
 * bounds. Its length is interpolated between a fixed margin and the bounds' shorter side,
 * according to where the note's longer side falls between minNoteSize and maxNoteSize. The paint
 * starts white and is recoloured through setColorFilter or setTintList. noteSize must be assigned
 * before the first draw.
 */
package app.notes.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import app.geo.NoteSize
import androidx.compose.ui.util.lerp
import com.google.android.gms.internal.measurement.DensityUtils

internal class NoteSizeDrawable(
    val context: Context,
    val minNoteSize: NoteSize,
    val maxNoteSize: NoteSize
) : Drawable() {
    private val intrinsicSize: Int = DensityUtils.dpToPx(context.resources, 36f)

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    lateinit var noteSize: NoteSize

    override fun draw(
        canvas: Canvas
    ) {
        val bounds = bounds
        val boundsSize = Math.min(bounds.width(), bounds.height()).toFloat()

        val margin = DensityUtils.dpToPxFloat(context.resources, 16f)

        val currentMsv = Math.max(noteSize.width, noteSize.height)
        val maxMsv = Math.max(maxNoteSize.width, maxNoteSize.height)
        val minMsv = Math.max(minNoteSize.width, minNoteSize.height)

        // This is 0 at minNoteSize's longer side and 1 at maxNoteSize's.
        val normalizedLinearMsv = (currentMsv - minMsv) / (maxMsv - minMsv)

        // Logarithmic scale so that small notes stay distinguishable
        val normalizedLogMsv = Math.log((normalizedLinearMsv + 1).toDouble()).toFloat()

        // For example, a linear value of 0 gives 0.095. A linear value of 1 gives ln 2 ≈ 0.693,
        // times 1.35 ≈ 0.936, plus 0.095 ≈ 1.03, which reaches just past the bounds' shorter side.
        val normalizedMsv = normalizedLogMsv * 1.35f + .095f

        val rectWidth: Float
        val rectHeight: Float
        // The longer side takes the interpolated length and the other side follows from the aspect
        // ratio. For example, a ratio of 2 with width 30 gives height 15.
        if (noteSize.aspectRatio >= 1f) {
            rectWidth = lerp(margin, boundsSize, normalizedMsv)
            rectHeight = rectWidth / noteSize.aspectRatio
        } else {
            rectHeight = lerp(margin, boundsSize, normalizedMsv)
            rectWidth = rectHeight * noteSize.aspectRatio
        }

        val x0 = bounds.exactCenterX() - rectWidth / 2
        val x1 = bounds.exactCenterX() + rectWidth / 2
        val y0 = bounds.exactCenterY() - rectHeight / 2
        val y1 = bounds.exactCenterY() + rectHeight / 2

        canvas.drawRect(x0, y0, x1, y1, paint)
    }

    override fun setAlpha(
        alpha: Int
    ) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(
        colorFilter: ColorFilter?
    ) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = intrinsicSize
    override fun getIntrinsicHeight(): Int = intrinsicSize

    override fun setTintList(
        tint: ColorStateList?
    ) {
        // Only the list's default colour is used. SRC_IN keeps the rectangle's shape and replaces
        // its colour, while a null tint clears the filter through setColorFilter.
        colorFilter = tint?.let { PorterDuffColorFilter(it.defaultColor, PorterDuff.Mode.SRC_IN) }
    }
}
