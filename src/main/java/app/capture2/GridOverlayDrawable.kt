/*
 * A Drawable that, in mode 0, paints two vertical and two horizontal lines dividing its bounds
 * into thirds. It paints them with a 1 dp white Paint made from ColorUtils.withAlphaScale with
 * 0.7. The shown constructor sets only mode 0. target holds the object for the current mode and is
 * cast to Paint in each mode 0 branch. setAlpha and setColorFilter forward to that paint, and
 * other mode values fall through to empty branches.
 */
package app.capture2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.melsanor.apputils.appcompat.ui.ColorUtils

/**
 * Mode 0 draws a rule-of-thirds grid; mode 1 (the backgrounds of an appcompat ActionBarContainer, a
 * copy of appcompat's own drawable) is in GridOverlayDrawableRest.kt.
 */
class GridOverlayDrawable : Drawable {
    /**
     * Typed as Any, so each mode 0 branch casts it to Paint.
     */
    val target: Any
    val mode: Int

    constructor(context: Context) : super() {
        mode = 0

        target = Paint().also { paint ->
            paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.resources.displayMetrics)
            paint.color = ColorUtils.withAlphaScale(Color.WHITE, 0.7f)
        }
    }


    private fun updateState(i: Int) {}

    private fun applyColorFilter(filter: ColorFilter) {}

    override fun setAlpha(alpha: Int) {
        when (mode) {
            0 ->  {
                val paint = target as Paint
                paint.alpha = alpha
            }
            else -> {}
        }

    }

    override fun getOpacity(): Int {
        when (mode) {
            // Translucent because the thin lines leave most of the bounds uncovered.
            0 -> return PixelFormat.TRANSLUCENT
            else -> return PixelFormat.UNKNOWN
        }

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        when (mode) {
            0 ->  {
                val paint = target as Paint
                paint.colorFilter = colorFilter
            }
            else -> {}
        }

    }

    override fun draw(canvas: Canvas) {
        when (mode) {
            0 ->  {
                val paint = target as Paint

                // Example: bounds 0..300 wide put vertical lines at 100 and 200.
                for (i in 1..2) {
                    val left = bounds.left.toFloat() + i.toFloat() * bounds.width() / 3.0f
                    canvas.drawLine(left, bounds.top.toFloat(), left, bounds.bottom.toFloat(), paint)
                }

                for (i in 1..2) {
                    val top = bounds.top.toFloat() + i.toFloat() * bounds.height() / 3.0f
                    canvas.drawLine(bounds.left.toFloat(), top, bounds.right.toFloat(), top, paint)
                }
            }
            // Mode 1 (appcompat's action bar background): GridOverlayDrawableRest.kt.
            else -> {}
        }
    }

    override fun getOutline(outline: Outline) {
        when (mode) {
            else -> super.getOutline(outline)
        }

    }
}
