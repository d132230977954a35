package app.noteeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import app.drawing.DrawingHost
import app.drawing.NoteLayer
import app.drawing.StrokeDrawer
import app.drawing.TileBuffer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner

/**
 * Renders the note drawing into a tiled buffer and draws that buffer scaled to the view.
 */
class NoteDrawingView : View, DrawingHost {
    /**
     * Holds the in-progress stroke image drawn at dirtyRect; it must be set whenever dirtyRect is
     * non-empty.
     */
    var bitmap: Bitmap? = null
    var canvas: Canvas? = null
    val component: NoteEditorViewModel by lazy { ViewModelProvider(findViewTreeViewModelStoreOwner()!!)[NoteEditorViewModel::class.java] }
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    var dirty = true
    val tiledCanvas = TileBuffer(Bitmap.Config.ARGB_8888)
    val dirtyRect = RectF()

    constructor(context: Context?) : super(context)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        component.undoRedo.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        component.undoRedo.listeners.remove(this)
    }

    /**
     * A committed stroke clears the overlay region without marking the tiles dirty.
     */
    override fun onStatePushed(drawing: StrokeDrawer, layer: NoteLayer) {
        dirtyRect.setEmpty()
    }

    override fun onAttached(drawing: StrokeDrawer, layer: NoteLayer) {
        invalidateDrawing()
    }

    override fun onStateChanged(drawing: StrokeDrawer, layer: NoteLayer) {
        invalidateDrawing()
    }

    override fun onReset(drawing: StrokeDrawer) {
        invalidateDrawing()
    }

    override fun onStrokeCancelled(drawing: StrokeDrawer) {
        invalidateDrawing()
    }

    override fun onActiveIndexChanged(drawing: StrokeDrawer) {
        invalidateDrawing()
    }

    override fun onRotated(drawing: StrokeDrawer) {
        invalidateDrawing()
    }

    /**
     * Tiles are re-rendered only when dirty, then always blitted scaled to the view size.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isInEditMode) {
            return
        }

        if (component.undoRedo.stateStack.isEmpty()) {
            return
        }

        if (dirty) {
            tiledCanvas.clearTiles()

            // Redraw every tile at the scale of the drawing.
            for (y in 0 until tiledCanvas.tilesPerColumn) {
                for (x in 0 until tiledCanvas.tilesPerRow) {
                    val c = tiledCanvas.tileCanvases[x + y * tiledCanvas.tilesPerRow]
                    // Drawing coordinates are scaled to buffer pixels, e.g. a 400-wide drawing in
                    // an 800-wide buffer gives sx 2.
                    val sx = tiledCanvas.pixelWidth / component.undoRedo.sizeClass.size.width
                    val sy = tiledCanvas.pixelHeight / component.undoRedo.sizeClass.size.height
                    val saveCount = c.save()
                    c.scale(sx, sy, 0f, 0f)
                    try {
                        val currentDrawing = component.undoRedo
                        val path: Path = currentDrawing.strokePath
                        currentDrawing.currentState.drawLayer.draw(c)
                        if (currentDrawing.tool is NoColorNoteColor) {
                            c.drawPath(path, currentDrawing.eraserPaint)
                        } else {
                            c.drawPath(path, currentDrawing.outlinePaint)
                            c.drawPath(path, currentDrawing.strokePaint)
                        }
                    } finally {
                        // Restoring in finally keeps a throwing draw from leaking the scale onto
                        // the next tile.
                        c.restoreToCount(saveCount)
                    }
                }
            }

            dirty = false
        }

        run {
            // Scales the buffer back to the view, so a buffer matching the view gives a factor of
            // 1.
            val sx = width / tiledCanvas.pixelWidth.toFloat()
            val sy = height / tiledCanvas.pixelHeight.toFloat()
            val saveCount = canvas.save()
            canvas.scale(sx, sy, 0f, 0f)
            try {
                tiledCanvas.drawTiles(canvas, paint)
            } finally {
                canvas.restoreToCount(saveCount)
            }
            if (!dirtyRect.isEmpty) {
                val widthF = width.toFloat()
                val heightF = height.toFloat()
                val saveCount = canvas.save()
                canvas.clipRect(0f, 0f, widthF, heightF)
                try {
                    // Throws if a non-empty dirty region exists without a bitmap.
                    val bitmap = checkNotNull(bitmap)
                    canvas.drawBitmap(
                        bitmap,
                        dirtyRect.left * canvas.width / component.undoRedo.sizeClass.size.width,
                        dirtyRect.top * canvas.height / component.undoRedo.sizeClass.size.height,
                        paint,
                    )
                } finally {
                    canvas.restoreToCount(saveCount)
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val buffer = tiledCanvas
        // Resizing is skipped when the buffer already matches, avoiding a full redraw on every
        // layout pass.
        if (buffer.pixelWidth == width && buffer.pixelHeight == height) {
            return
        }

        buffer.resize(width, height)
        invalidateDrawing()
    }

    fun invalidateDrawing() {
        // Marks tiles for re-render and schedules onDraw; the work itself happens on the next
        // draw.
        dirty = true
        invalidate()
    }
}
