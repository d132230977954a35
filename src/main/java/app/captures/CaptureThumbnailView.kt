package app.captures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import app.geo.Quadrilateral
import kotlin.math.max

/**
 * A capture in the captures list: its picture, a progress view while it loads, and the outline of
 * each note found in it (corners normalised to the picture's larger side).
 */
class CaptureThumbnailView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    val progressView: View = ProgressBar(context)

    private var corners: List<Quadrilateral> = emptyList()

    private var image: Bitmap? = null

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setWillNotDraw(false)
    }

    fun setImage(bitmap: Bitmap?) {
        image = bitmap
        imageView.setImageBitmap(bitmap)
        progressView.visibility = if (bitmap == null) View.VISIBLE else View.INVISIBLE
        invalidate()
    }

    fun setCorners(corners: List<Quadrilateral>) {
        this.corners = corners
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val bitmap = image ?: return
        // The picture is fitted into the view; the corners scale with its larger side from its
        // top left corner.
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val left = (width - bitmap.width * scale) / 2
        val top = (height - bitmap.height * scale) / 2
        val side = max(bitmap.width, bitmap.height) * scale
        for (quad in corners) {
            val path = Path()
            quad.forEachIndexed { index, point ->
                if (index == 0) path.moveTo(left + point.x * side, top + point.y * side)
                else path.lineTo(left + point.x * side, top + point.y * side)
            }
            path.close()
            canvas.drawPath(path, outlinePaint)
        }
    }
}
