package app.noteeditor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withScale
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import app.drawing.DrawingHost
import app.drawing.NoteLayer
import app.drawing.StrokeDrawer
import app.drawing.TileBuffer

/**
 * Preview of the current drawing, redrawn through a tile buffer. It listens to the view model's drawer while
 * attached to a window and repaints lazily: changes only set a dirty flag, and the tiles are
 * rebuilt on the next onDraw.
 */
class CanvasPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs),
    DrawingHost {

    /**
     * Starts true so that the first onDraw fills the tile buffer before anything is drawn from it.
     */
    var dirty = true
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val selectionPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * ALPHA_8 tiles keep only coverage, so selectionPaint's color decides what they look like on
     * screen.
     */
    val tileBuffer = TileBuffer(Bitmap.Config.ALPHA_8)

    /** The note's content image as the drawer holds it (NoteViewLoader loads it). */
    val previewBitmap: Bitmap?
        get() = model.undoRedo.bitmap

    val model: NoteEditorViewModel by lazy { ViewModelProvider(findViewTreeViewModelStoreOwner()!!)[NoteEditorViewModel::class.java] }

    override fun onAttached(drawing: StrokeDrawer, layer: NoteLayer) = onDrawingPropertyChanged()

    override fun onStatePushed(drawing: StrokeDrawer, layer: NoteLayer) = onDrawingPropertyChanged()

    override fun onStateChanged(drawing: StrokeDrawer, layer: NoteLayer) = onDrawingPropertyChanged()

    override fun onReset(drawing: StrokeDrawer) = onDrawingPropertyChanged()

    override fun onStrokeCancelled(drawing: StrokeDrawer) = onDrawingPropertyChanged()

    override fun onRotated(drawing: StrokeDrawer) = onDrawingPropertyChanged()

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
        // Bails out before the drawer's state is read, because it has none until the note has
        // loaded. In the layout editor nothing is drawn at all.
        if (isInEditMode || model.undoRedo.stateStack.isEmpty()) {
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
        val drawingScaleX = width / model.undoRedo.pageWidth
        val drawingScaleY = height / model.undoRedo.pageHeight
        val state = model.undoRedo.currentState
        // The note's colour under its content, as renderThumbnail draws it.
        canvas.drawColor(state.noteColor)
        canvas.withScale(drawingScaleX, drawingScaleY) {
            previewBitmap?.also { bitmap ->
                state.draw(this, model.undoRedo.lastState.sizeClass, bitmap, bitmapPaint)
            }
        }
        // The erased areas (the tiles' coverage) take the note's colour.
        selectionPaint.color = state.noteColor

        // Maps the tile buffer's pixel size onto the view. After onLayout resizes the buffer to
        // match, both factors are 1.
        val tileScaleX = width.toFloat() / tileBuffer.pixelWidth
        val tileScaleY = height.toFloat() / tileBuffer.pixelHeight
        canvas.withScale(tileScaleX, tileScaleY) {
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
                val drawingScaleX = tileBuffer.pixelWidth / model.undoRedo.pageWidth
                val drawingScaleY = tileBuffer.pixelHeight / model.undoRedo.pageHeight
                canvas.withScale(drawingScaleX, drawingScaleY) {
                    val drawing = model.undoRedo
                    drawing.currentState.eraseLayer.draw(canvas)

                    // The in-progress stroke path is drawn over the layers only while the eraser
                    // draws.
                    if (drawing.tool is NoColorNoteColor) {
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
        if (!isInEditMode) model.undoRedo.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) model.undoRedo.listeners.remove(this)
    }
}
