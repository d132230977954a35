/*
 * Draws four white outlined squares that slide along a shared arc while the whole group turns, all
 * driven by the progress field, which runs from 0 to 1. The constructor converts the dp sizes,
 * builds the arc path once with ArcMotion and wraps it in a PathMeasure. draw then samples that
 * path at the eased progress and paints four copies rotated by quarter turns. Callers set progress
 * and invalidate the drawable themselves, since nothing here schedules redraws.
 */
package app.capture2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PathMeasure
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.transition.ArcMotion
import appsupport.MathUtils
import kotlin.math.ceil

class SpinnerDrawable(context: Context) : Drawable() {
    val arcRadius: Float
    val dotSize: Float
    val interpolator: AccelerateDecelerateInterpolator
    val paint: Paint
    val pathMeasure: PathMeasure
    /**
     * Scratch buffer for getPosTan, which writes x into index 0 and y into index 1 of the sampled
     * point.
     */
    val position: FloatArray
    /**
     * Fed straight into the interpolator, so it is expected to lie between 0 and 1.
     */
    var progress: Float = 0.0f

    init {
        // Both sizes are in dp, so they scale with screen density.
        arcRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f, context.resources.displayMetrics)
        dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, context.resources.displayMetrics)

        val paint2 = Paint(Paint.ANTI_ALIAS_FLAG)
        paint2.color = Color.WHITE
        paint2.style = Paint.Style.STROKE
        val res = context.resources
        paint2.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, res.getDisplayMetrics())
        paint = paint2

        val arc = ArcMotion()
        arc.minimumHorizontalAngle = 15.0f
        arc.minimumVerticalAngle = 90.0f
        // The arc runs from the origin to (end, end). At density 1, end is 56 / 2 + 12 / 2 = 34
        // px, so each square's offset moves from (0, 0) to (34, 34).
        val end = arcRadius / 2.0f + dotSize / 2.0f
        val path = arc.getPath(0.0f, 0.0f, end, end)
        pathMeasure = PathMeasure(path, false)

        position = FloatArray(2)
        interpolator = AccelerateDecelerateInterpolator()
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn while MathUtils.isWithin accepts progress against zero with tolerance
        // 1e-6, so the spinner is blank at rest.
        if (MathUtils.isWithin(progress, 0.0f, 1.0E-6f)) return
        val bounds = getBounds()
        val x = bounds.exactCenterX()
        val y = bounds.exactCenterY()
        val interpolation = interpolator.getInterpolation(progress)
        // At progress 0.5 the AccelerateDecelerateInterpolator yields 0.5, which puts the angle
        // halfway at 112.5 degrees. Over a full run the group turns from 45 to 180 degrees.
        val angle = MathUtils.lerp(45.0f, 180.0f, interpolation)
        val rotateSaveCount = canvas.save()
        canvas.rotate(angle, x, y)
        try {
            for (i in 0..3) {
                // Each save is paired with restoreToCount in a finally block. This way every copy
                // starts from the group rotation, and the canvas leaves draw with its state
                // restored even if drawing throws.
                val copySaveCount = canvas.save()
                canvas.rotate(i * 90.0f, x, y)
                try {
                    // All four copies sample the same point on the path, so they differ only by
                    // their quarter-turn rotation about the center.
                    pathMeasure.getPosTan(pathMeasure.length * interpolation, position, null)
                    // the path's coordinates are applied swapped
                    val translateSaveCount = canvas.save()
                    canvas.translate(position[1], position[0])
                    try {
                        val radius = dotSize / 2.0f
                        val x1 = (x - radius) - arcRadius
                        val y1 = (y - radius) - arcRadius
                        canvas.drawRect(x1, y1, x1 + arcRadius, arcRadius + y1, paint)
                    } finally {
                        canvas.restoreToCount(translateSaveCount)
                    }
                } finally {
                    canvas.restoreToCount(copySaveCount)
                }
            }
        } finally {
            canvas.restoreToCount(rotateSaveCount)
        }
    }

    /**
     * The full span is multiplied by about the square root of two so the rotated shape fits. At
     * density 1 that is (112 + 12) * 1.41421 = 175.36, rounded up to 176.
     */
    override fun getIntrinsicHeight(): Int = ceil(((arcRadius * 2 + dotSize) * 1.41421f)).toInt()

    override fun getIntrinsicWidth(): Int = ceil(((arcRadius * 2 + dotSize) * 1.41421f)).toInt()

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        // Alpha and the color filter go to the single shared paint, so they affect all four
        // squares together.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.setColorFilter(colorFilter)
    }
}
