package app.notes.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.Drawable
import androidx.core.graphics.withSave
import com.melsanor.apputils.appcompat.ui.LayeredDrawableView

/**
 * The shape editor's magnifier: the capture around [handlePosition] (content coordinates), enlarged
 * [handleScale] times in a round window, with the shape's outline ([handleCoords], four line
 * segments) drawn over it in [handlePaint].
 */
class MagnifierView(context: Context) : LayeredDrawableView(context, null) {

    var handleScale = 1f

    val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    val handleCoords = FloatArray(16)

    val handlePosition = PointF()

    /** The capture image, registered with [drawableHost] by the manual assist fragment. */
    var drawable: Drawable? = null

    private val window = Path()

    init {
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        window.reset()
        window.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.withSave {
            clipPath(window)
            translate(width / 2f, height / 2f)
            scale(handleScale, handleScale)
            translate(-handlePosition.x, -handlePosition.y)
            drawable?.draw(this)
            drawLines(handleCoords, handlePaint)
        }
    }
}
