package app.noteeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.graphics.withScale
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import app.animation.NationInfo
import app.dispatch.DispatchFrom
import app.drawing.DrawingHost
import app.drawing.NoteDrawing
import app.drawing.NoteLayer
import app.drawing.TileBuffer
import app.geo.SizeClass
import app.queue.Queues
import app.viewmodel.ViewModelLazy

/**
 * Preview of the current drawing, redrawn through a tile buffer. It listens to model.drawing while
 * attached to a window and repaints lazily: changes only set a dirty flag, and the tiles are
 * rebuilt on the next onDraw.
 */
class CanvasPreviewView @JvmOverloads constructor(
    context: Context,
) : View(context),
    DrawingHost {

    /**
     * Starts true so that the first onDraw fills the tile buffer before anything is drawn from it.
     */
    private var dirty = true
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val selectionPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * ALPHA_8 tiles keep only coverage, so selectionPaint's color decides what they look like on
     * screen.
     */
    private val tileBuffer = TileBuffer(Bitmap.Config.ALPHA_8)

    var previewBitmap: Bitmap? = null
    var bitmapVersion = 0
    var pendingBitmap: Bitmap? = null
    /**
     * In the layout editor the view gets a NationInfo instead, so previews never set up queues or
     * dispatch.
     */
    private val animation: Lifecycle = if (isInEditMode) NationInfo(7) else InternalIntent().apply {
        host = this@CanvasPreviewView
        dispatchFrom = DispatchFrom.MAIN
        inputQueue = Queues.create(-1, 6, null)
        outputQueue = Queues.create(1, 6, null)
    }
    val model: NoteEditorViewModel by ViewModelLazy(8) { findViewTreeViewModelStoreOwner() }

    override fun onPageAdded(drawing: NoteDrawing) = animation.cancel()

    override fun onElementMoved(
        drawing: NoteDrawing,
        oldLayer: NoteLayer,
        newLayer: NoteLayer,
    ) = onDrawingPropertyChanged()

    override fun onDrawingReset(drawing: NoteDrawing) = onDrawingPropertyChanged()

    override fun onElementChanged(
        drawing: NoteDrawing,
        oldLayer: NoteLayer,
        newLayer: NoteLayer,
    ) = onDrawingPropertyChanged()

    override fun onStrokeEnded(drawing: NoteDrawing) {
        animation.dispose()
        onDrawingPropertyChanged()
    }

    override fun onElementAdded(drawing: NoteDrawing, layer: NoteLayer) {
        animation.dispose()
        onDrawingPropertyChanged()
    }

    override fun onCanvasResized(drawing: NoteDrawing, fromSize: SizeClass, toSize: SizeClass) {
        onDrawingPropertyChanged()
    }

    override fun onElementRemoved(drawing: NoteDrawing, layer: NoteLayer) = animation.cancel()

    /**
     * Single entry point for content changes. It only marks the tiles stale and schedules a draw,
     * so a burst of events costs one refill.
     */
    fun onDrawingPropertyChanged() {
        dirty = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bails out before model.drawing is touched, because the drawing is not usable until the
        // model reports ready. In the layout editor nothing is drawn at all.
        if (!model.modelState.isReady() || isInEditMode) {
            // Do nothing!
            return
        }

        // The flag is cleared only after fillBitmap returns, so if the refill throws, the next
        // frame tries again.
        if (dirty) {
            fillBitmap()
            dirty = false
        }

        // If both operands are integers, this division truncates. For example, width 300 with a
        // size of 200 gives 1, not 1.5.
        val scale = width / model.drawing.getMinBrushSize()
        val scale2 = height / model.drawing.getMaxBrushSize()
        canvas.withScale(scale, scale2) {
            previewBitmap?.also { bitmap ->
                model.drawing.getCurrentState().drawStack(
                    canvas = this,
                    target = model.drawing.getLastState().sizeClass,
                    bitmap = bitmap,
                    paint = bitmapPaint,
                )
            }
        }

        // Maps the tile buffer's pixel size onto the view. After onLayout resizes the buffer to
        // match, both factors are 1.
        val scale3 = width.toFloat() / tileBuffer.pixelWidth
        val scale4 = height.toFloat() / tileBuffer.pixelHeight
        canvas.withScale(scale3, scale4) {
            tileBuffer.drawTiles(this, selectionPaint)
        }
    }

    private fun fillBitmap() {
        tileBuffer.clearTiles()
        // Tiles are laid out row by row, so the index of (x, y) is x + y * tilesPerRow. With 4
        // tiles per row, tile (1, 2) is index 9.
        for (y in 0 until tileBuffer.tilesPerColumn) {
            for (x in 0 until tileBuffer.tilesPerRow) {
                val index = x + y * tileBuffer.tilesPerRow
                val canvas = tileBuffer.tileCanvases[index]
                val scale = tileBuffer.pixelWidth / model.drawing.getMinBrushSize()
                val scale2 = tileBuffer.pixelHeight / model.drawing.getMaxBrushSize()
                canvas.withScale(scale, scale2) {
                    val drawing = model.drawing
                    drawing.getCurrentState().layers.drawLayers(canvas)

                    // The in-progress stroke path is drawn over the layers only while the option
                    // is DrawWithInfo.
                    if (drawing.option is DrawWithInfo) {
                        drawPath(drawing.strokePath, drawing.fillPaint)
                    }
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // A zero size would produce an empty tile buffer, so resizing waits for a real layout.
        if (width == 0 || height == 0) return

        // The buffer is resized only when the size actually changes, because every resize forces a
        // full refill.
        if (width != tileBuffer.pixelWidth || height != tileBuffer.pixelHeight) {
            tileBuffer.resize(width, height)
            onDrawingPropertyChanged()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering only while attached keeps a detached view from receiving drawing callbacks.
        // onDetachedFromWindow undoes this.
        if (!isInEditMode) model.drawing.addListener(this)
        animation.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animation.stop()
        if (!isInEditMode) model.drawing.listeners.remove(this)
    }
}
