package app.intents

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import app.drawing.DrawLayer
import app.geo.SizeClass
import app.noteeditor.AbstractParcelable
import app.noteeditor.SizedParcelable

/** Layer operations of the note editor: a stroke or an eraser path laid over a layer. */
object ContactIntentFactory {
    @JvmStatic
    fun widthOf(layer: DrawLayer): Float = layer.placement.size.width

    @JvmStatic
    fun heightOf(layer: DrawLayer): Float = layer.placement.size.height

    /** [layer] with a pen stroke along [path] in the pen's colour on top. */
    @JvmStatic
    fun withStroke(layer: DrawLayer, path: Path, tool: SizedParcelable, fillPaint: Paint, strokePaint: Paint): DrawLayer {
        fillPaint.color = tool.size
        strokePaint.color = tool.size
        return PathLayer(layer, Path(path), fillPaint)
    }

    /** [layer] with [path] filled by [paint] on top (the eraser clears with it). */
    @JvmStatic
    fun withFill(layer: DrawLayer, path: Path, tool: AbstractParcelable, paint: Paint): DrawLayer =
        PathLayer(layer, Path(path), paint)

    private class PathLayer(val below: DrawLayer, val path: Path, val paint: Paint) : DrawLayer {
        override val placement: SizeClass get() = below.placement

        override fun draw(canvas: Canvas) {
            below.draw(canvas)
            canvas.drawPath(path, paint)
        }

        override fun withTint(color: Int): DrawLayer =
            PathLayer(below.withTint(color), path, Paint(paint).apply { if (alpha != 0) this.color = color })

        override fun hasContent(): Boolean = true
    }
}
