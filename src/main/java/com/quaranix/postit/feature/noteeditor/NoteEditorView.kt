/*
 * A ViewGroup that shows a note page and turns touch and keyboard input into strokes and undo/redo
 * on the editor's drawer. It sizes itself to the page's aspect ratio, capped at the page's
 * physical size in millimetres. It lays every child over its full bounds and applies the rotation
 * and scale of the drawer's current state, animated with springs when the page size is unchanged.
 * Touches are converted to page units and fed to the drawer, then the newest segment is painted
 * into the preview tiles and the overlay's transient bitmap. While attached it listens to the
 * drawer, whose callbacks choose between a new layout and a transform update. Most work waits
 * until isReady reports that the image load job has completed.
 */
package com.quaranix.postit.feature.noteeditor

import app.analytics.AnalyticsTracker
import app.analytics.EventAppender
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import app.ui2.HostProvider
import app.ui2.SpringAnimator
import app.ui2.ViewAnimators
import com.melsanor.apputils.appcompat.ui.withAlphaScale
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.drawing.DrawingHost
import app.drawing.NoteLayer
import app.drawing.StrokeDrawer
import app.noteeditor.AbstractParcelable
import app.noteeditor.CanvasPreviewView
import app.noteeditor.AbsNoteColor
import app.noteeditor.CharcoalNoteColor
import app.noteeditor.DelegatingInvoker
import app.noteeditor.DragTextView
import app.noteeditor.NoColorNoteColor
import app.noteeditor.NoteDrawingView
import app.noteeditor.NoteEditorViewModel
import app.noteeditor.SizedParcelable
import app.content.ErrorReporter
import app.geo.SizeClass
import app.animation2.TrackedPoint
import timber.log.Timber
import androidx.dynamicanimation.animation.DynamicAnimation
import app.support.AppUtils
import thumbnail.ThumbnailProvider
import androidx.core.view.drawToBitmap
import kotlin.math.ceil
import kotlin.math.roundToInt

class NoteEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ViewGroup(context, attrs), DrawingHost, HostProvider, ThumbnailProvider {
    /**
     * Size class recorded by the last layout made while ready. Callbacks compare it by identity
     * with the drawer's size class to choose between a new layout and a transform update, and
     * updateTransform animates only when they match.
     */
    var lastPageSize: SizeClass? = null

    /**
     * True from the down event that starts a stroke until endInteraction. While it is set, history
     * is disabled through notifyToolStateChanged and Ctrl+Z and Ctrl+Y do nothing.
     */
    var isInteracting = false
    /**
     * A 1 dp stroke in black scaled to 40% alpha. It outlines the eraser circle in
     * onDrawForeground and in the eraser pointer icon bitmap.
     */
    val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK.withAlphaScale(0.4f)
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        )
        style = Paint.Style.STROKE
    }
    /**
     * Follows the active pointer. endInteraction resets activePointerId to -1, which clears it.
     */
    val touchTracker = TrackedPoint()
    var isEditable: Boolean = true
    /**
     * Scratch point that measurePage writes into. Both onMeasure and updateTransform reuse it, so
     * its value only holds until the next measurePage call.
     */
    val measuredSize = Point()
    /**
     * The view model is fetched only when editor is first read. The owner is whatever invoking
     * DelegatingInvoker(1, this) returns, cast to ViewModelStoreOwner.
     */
    private val editorState = lazy { ViewModelProvider(DelegatingInvoker(1, this)() as ViewModelStoreOwner)[NoteEditorViewModel::class.java] }
    /**
     * Filled by computeTouchOffset on each touch. updateTransform also uses it as its scale
     * scratch, so its contents there are overwritten.
     */
    val touchOffset = PointF()
    /**
     * Bitmap-filtering paint that renderThumbnail passes to layer.draw together with the preview
     * snapshot.
     */
    val snapshotPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    var fragment: NoteEditorFragment? = null
    val textContainer = DragTextView(context)
    val drawingView = CanvasPreviewView(context)
    val overlayView = NoteDrawingView(context)
    /**
     * Non-null only during a stroke started while the eraser is the selected tool. It holds the
     * offset-adjusted touch position that onDrawForeground circles.
     */
    var touchPoint: PointF? = null
    /**
     * Selected tool. When it is null, down events are not intercepted and onTouchEvent starts no
     * stroke.
     */
    var tool: AbstractParcelable? = CharcoalNoteColor
    val transformController = ViewAnimators(this)
    /**
     * Last specs seen by onMeasure. measurePage reads them, so updateTransform can measure again
     * outside a layout pass.
     */
    var measureWidthSpec = 0
    var measureHeightSpec = 0

    val editor: NoteEditorViewModel
        get() = editorState.value

    override fun getHost(): ViewAnimators = transformController

    init {
        // Without this the draw pass of a ViewGroup can skip draw(), and with it onDrawForeground,
        // which paints the eraser circle.
        setWillNotDraw(false)
        setClipChildren(false)
        // Focus lets Ctrl+Z and Ctrl+Y reach dispatchKeyEvent.
        isFocusable = true
        isFocusableInTouchMode = true
        isTransitionGroup = true

        // Add order is draw order: the preview sits under the text container, and the drawing
        // overlay fills the text container.
        addView(drawingView)
        addView(textContainer)
        textContainer.addView(overlayView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        outlineProvider = ViewOutlineProvider.BOUNDS
        textContainer.listener = this
        textContainer.setId(R.id.text_container)
    }

    /**
     * Scale is the view's on-screen width in dp divided by the page width. For example, width 1080
     * px at density 3 with scaleX 1 and pageWidth 180 gives 2. Every drawer listener is then told.
     * Nothing happens in the layout editor, before the image has loaded, or before the view has a
     * width.
     */
    fun updateScale() {
        if (!isInEditMode && isReady() && width > 0) {
            val drawing = editor.undoRedo
            drawing.scale = scaleX * width / resources.displayMetrics.density / drawing.pageWidth
            val listeners = drawing.listeners
            for (i in 0 until listeners.size) {
                listeners[i].onScaleChanged(drawing)
            }
        }
    }

    /**
     * Gate for every path that reads drawer state, including measuring, layout, transforms,
     * touches and thumbnails.
     */
    fun isReady(): Boolean = editor.imageLoadJob.isCompleted

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // Running rotation and scale springs are cancelled as well, so a state jump does not leave
        // them animating.
        transformController.cancelAnimations()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Registers for the drawer callbacks below. The layout editor has no view model, so
            // this is skipped there.
            editor.undoRedo.addListener(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            editor.undoRedo.listeners.remove(this)
        }
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        val point = touchPoint
        if (point != null) {
            // The eraser size is in page units. Dividing by (pageWidth / width) converts it to
            // view pixels, and halving gives the circle radius.
            val radius = editor.undoRedo.strokeWidth / (editor.undoRedo.pageWidth / width) / 2f
            // touchPoint already includes the touch offset, so for finger erasing the circle is
            // drawn 20 dp away from the finger. For example, strokeWidth 20, pageWidth 200 and
            // width 1000 give a radius of 20 / 0.2 / 2 = 50 px.
            canvas.drawCircle(point.x, point.y, radius, cursorPaint)
        }
    }

    override fun onRotated(drawing: StrokeDrawer) {
        // A rotation keeps the page size, so it only needs an animated transform.
        updateTransform(true)
    }

    override fun onStatePushed(drawing: StrokeDrawer, layer: NoteLayer) {
        // A push with an unchanged size class does nothing here.
        if (drawing.sizeClass !== lastPageSize) {
            requestLayout()
        }
    }

    /** Undo and redo (and each push, which onStatePushed lays out): a new size is laid out, else the transform follows. */
    override fun onStateChanged(drawing: StrokeDrawer, layer: NoteLayer) {
        if (drawing.sizeClass !== lastPageSize) {
            // The return skips updateTransform. The new layout records lastPageSize and, if the
            // bounds change, applies the transform without animation.
            requestLayout()
            return
        }
        updateTransform(true)
    }

    override fun onReset(drawing: StrokeDrawer) {
        // A reset jumps straight to the new transform without animating.
        updateTransform(false)
    }

    /** The note as loaded (the drawer's first state). */
    override fun onAttached(drawing: StrokeDrawer, layer: NoteLayer) {
        // The transform is set at once and the layout is redone, so lastPageSize is recorded for
        // the loaded page.
        updateTransform(false)
        requestLayout()
    }

    /**
     * Builds a thumbnail at the requested size, falling back to a plain snapshot of the view
     * before loading or when the preview has no bitmap. Two bitmaps share one page-to-output
     * transform. The first holds the note colour, the layer content drawn over the preview
     * snapshot and the tinted erase layer; the second holds only the draw layer. Both go to
     * editor.renderNote with the rotated text layer.
     */
    override fun renderThumbnail(size: Size): Bitmap {
        if (!isReady()) return drawToBitmap()
        val snapshot = drawingView.previewBitmap ?: return drawToBitmap()
        val layer = editor.undoRedo.currentState
        val sizeClass = layer.sizeClass
        val rotation = layer.rotation
        val noteColor = layer.noteColor
        val flipped = layer.isQuarterTurn
        // A quarter turn swaps width and height. The save size comes from the drawer's size class
        // and the preview size from the current layer's size class.
        val saveSizeClass = if (flipped)
            editor.undoRedo.sizeClass.transposed() else editor.undoRedo.sizeClass
        val previewSizeClass = if (flipped) sizeClass.transposed() else sizeClass
        val lastState = editor.undoRedo.lastState
        val lastSize = lastState.sizeClass
        val eraseLayerBitmap = layer.eraseLayer.withTint(noteColor)

        val contentBitmap = Bitmap.createBitmap(
            size.width,
            size.height,
            Bitmap.Config.ARGB_8888
        ).also { bitmap ->
            Canvas(bitmap).apply {
                // Transform order: scale preview units to output pixels, move the origin to the
                // preview centre, rotate, then shift back by half the unturned page. For example,
                // a 100x200 page turned 90° has a 200x100 preview, and its centre (50,100) maps to
                // (100,50).
                scale(
                    size.width.toFloat() / previewSizeClass.size.width,
                    size.height.toFloat() / previewSizeClass.size.height
                )
                translate(previewSizeClass.size.width / 2f, previewSizeClass.size.height / 2f)
                rotate(Math.toDegrees(rotation.toDouble()).toFloat())
                translate(-sizeClass.size.width / 2f, -sizeClass.size.height / 2f)
                drawColor(noteColor)
                layer.draw(this, lastSize, snapshot, snapshotPaint)
                eraseLayerBitmap.draw(this)
            }
        }
        // Same transform, but no background colour is drawn, so only the draw layer's pixels are
        // non-transparent.
        val drawingBitmap = Bitmap.createBitmap(
            size.width,
            size.height,
            Bitmap.Config.ARGB_8888
        ).also { bitmap ->
            Canvas(bitmap).apply {
                scale(
                    size.width.toFloat() / previewSizeClass.size.width,
                    size.height.toFloat() / previewSizeClass.size.height
                )
                translate(previewSizeClass.size.width / 2f, previewSizeClass.size.height / 2f)
                rotate(Math.toDegrees(rotation.toDouble()).toFloat())
                translate(-sizeClass.size.width / 2f, -sizeClass.size.height / 2f)
                layer.drawLayer.draw(this)
            }
        }

        return editor.renderNote(
            saveSizeClass,
            contentBitmap,
            layer.textLayer?.rotate(rotation),
            drawingBitmap,
            size
        )
    }

    suspend fun finishTextEditing() {
        val container = textContainer
        val view = container.editText
        // Focus, selection and the enabled flag are all cleared before notifyTextChanged, so the
        // container reports the final text.
        view.clearFocus()
        view.isSelected = false
        view.isEnabled = false
        container.notifyTextChanged()
    }

    /**
     * History is enabled only when the view is editable and no stroke is in progress. Listeners
     * hear only actual transitions. Every listener is cast to NoteEditorFragment, so each one must
     * be one.
     */
    fun notifyToolStateChanged() {
        val history = editor.history
        val newValue = isEditable && !isInteracting
        if (newValue == history.enabled) return
        history.enabled = newValue
        history.listeners.forEach { listener -> (listener as NoteEditorFragment).onHistoryChanged(history) }
    }

    fun endInteraction() {
        // Repeated calls, and up events without a started stroke, do nothing.
        if (!isInteracting) return
        touchTracker.activePointerId = -1
        isInteracting = false
        // History is re-enabled before the stroke is finished.
        notifyToolStateChanged()
        val tool = tool ?: return
        // Only reached with a tool set, and that is the case in which onTouchEvent started the
        // stroke.
        editor.undoRedo.finishStroke()
        touchPoint = null

        // Only strokes made with the eraser selected are counted.
        if (tool is NoColorNoteColor) {
            val tracker = editor.analytics as AnalyticsTracker
            // A null enabled flag counts as allowed.
            if (tracker.enabled != false) {
                // Events sent before the client exists are queued as pending errors
                val client = tracker.analytics ?: synchronized(tracker.lock) {
                    // enabled is read again under the lock, and if it is false the event is
                    // dropped.
                    if (tracker.enabled == false) return
                    tracker.analytics ?: run {
                        tracker.pendingBlocks.add(EventAppender(IllegalArgumentException(), 24))
                        return
                    }
                }
                client.logEvent("NoteEditor-Erase", emptyMap())
            }
        }
    }

    /**
     * Finger erasing puts the stroke point 20 dp above the contact, rotated by minus the view's
     * rotation so the offset stays up on screen. Stylus, mouse, any other tool, or no active
     * pointer get a zero offset.
     */
    fun computeTouchOffset(event: MotionEvent, offset: PointF) {
        if (!touchTracker.hasActivePointer()) {
            offset.set(0f, 0f)
            return
        }

        val toolType = event.getToolType(
            event.findPointerIndex(touchTracker.activePointerId)
        )
        if (tool == NoColorNoteColor &&
            toolType != MotionEvent.TOOL_TYPE_STYLUS &&
            toolType != MotionEvent.TOOL_TYPE_MOUSE
        ) {
            offset.set(0f, -TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                resources.displayMetrics
            ))
            AppUtils.rotatePointAround(
                offset,
                -Math.toRadians(rotation.toDouble()).toFloat(),
                0f,
                0f
            )
        } else {
            offset.set(0f, 0f)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Ctrl plus a letter without Alt selects the shortcuts. Other combinations take the normal
        // dispatch path.
        if (event.action == KeyEvent.ACTION_DOWN &&
            event.isCtrlPressed && !event.isAltPressed
        ) {
            // Both shortcuts are consumed even when ignored, so children never receive Ctrl+Y or
            // Ctrl+Z.
            when (event.keyCode) {
                KeyEvent.KEYCODE_Y -> {
                    if (isEditable && !isInteracting) {
                        (editor.analytics as AnalyticsTracker).trackRedo("keyboard")
                        // Pending text is committed before the redo. After it, if the new state's
                        // text layer equals that of the state below it, the text editor is hidden.
                        textContainer.notifyTextChanged()
                        editor.history.redo()
                        val nextState = editor.undoRedo.currentState
                        val lastState = editor.undoRedo.stateStack.getOrNull(1)
                        if (nextState.textLayer == lastState?.textLayer) {
                            textContainer.hideEditor()
                        }
                    }
                    return true
                }
                KeyEvent.KEYCODE_Z -> {
                    if (isEditable && !isInteracting) {
                        // The text-layer comparison runs before the undo, against the state the
                        // undo will return to.
                        textContainer.notifyTextChanged()
                        val nextState = editor.undoRedo.currentState
                        val lastState = editor.undoRedo.stateStack.getOrNull(1)
                        if (nextState.textLayer == lastState?.textLayer) {
                            textContainer.hideEditor()
                        }
                        editor.history.undo()
                    }
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When the view is not editable, every key not consumed by super is swallowed, so the text
        // container never gets it.
        return super.onKeyDown(keyCode, event) ||
                !isEditable ||
                textContainer.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event) ||
                !isEditable ||
                textContainer.onKeyUp(keyCode, event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Intercepting everything keeps input from children until loading is done, and the view is
        // editable; onTouchEvent then declines the gesture.
        if (!isReady() || !this.isEditable) return true
        return when (ev.actionMasked) {
            // A down is taken for drawing unless text has focus or no tool is selected. Later
            // events stay with whoever got the down.
            MotionEvent.ACTION_DOWN -> !textContainer.isTextFocused() && tool != null
            else -> false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isReady() || !isEditable) return false
        // Events that the tracker does not accept go unhandled.
        if (!touchTracker.handleTouchEvent(event)) return false

        computeTouchOffset(event, touchOffset)

        val x = touchTracker.x + touchOffset.x
        val y = touchTracker.y + touchOffset.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN ->
                run {
                    if (isInteracting) {
                        // A down during a stroke means the previous stroke never got an up or
                        // cancel. It is reported and closed before the new one starts.
                        ErrorReporter.report(IllegalStateException("Interaction was previously started but never ended"))
                        endInteraction()
                    }

                    computeTouchOffset(event, touchOffset)
                    val x = touchTracker.x + touchOffset.x
                    val y = touchTracker.y + touchOffset.y

                    // Touch coordinates are normalised to page units per axis. For example, x =
                    // 540 on a 1080 px wide view with pageWidth 100 gives finalX = 50.
                    val finalX = editor.undoRedo.pageWidth * (x / width)
                    // Height is normalised the same way: y / height scaled by pageHeight.
                    val finalY = editor.undoRedo.pageHeight * (y / height)
                    isInteracting = true
                    notifyToolStateChanged()
                    val drawing = editor.undoRedo
                    // The stylus button switches to the eraser for this stroke
                    val activeTool =
                        if (event.buttonState and MotionEvent.BUTTON_STYLUS_PRIMARY != 0)
                            NoColorNoteColor else tool
                    // The stroke that starts below takes it (startStroke sets the drawer's tool to its defaultTool).
                    activeTool?.let { drawing.defaultTool = it }
                    if (activeTool is AbsNoteColor) {
                        // Outline and stroke share the tool colour. Non-colour tools keep the
                        // paints' previous colours.
                        drawing.outlinePaint.color = activeTool.color
                        drawing.strokePaint.color = activeTool.color
                    }
                    if (tool != null) {
                        editor.undoRedo.startStroke()
                        editor.undoRedo.addPoint(finalX, finalY, event.eventTime)

                        if (tool == NoColorNoteColor) {
                            touchPoint = PointF()
                        }
                    }
                }
            // Each move adds one point in page units, stamped with the event time.
            MotionEvent.ACTION_MOVE ->
                editor.undoRedo.addPoint(
                    editor.undoRedo.pageWidth * (x / width),
                    editor.undoRedo.pageHeight * (y / height),
                    event.eventTime
                )
            // Other actions return false before any painting below.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_CANCEL -> endInteraction()
            else ->
                return false
        }

        // Incremental painting of the newest segment into the preview tiles, skipped while the
        // view is dirty. Tiles are stored row-major, so the index is tilesPerRow * row + column.
        // Only the eraser paints here, filling the segment path. save and restoreToCount in
        // finally keep the page scale from piling up on the tile canvases across events.
        drawingView.apply {
            run loop@{
                if (dirty) return@loop

                val model = model
                val snapshot = tileBuffer
                for (row in 0 until snapshot.tilesPerColumn) {
                    for (column in 0 until snapshot.tilesPerRow) {
                        val tileCanvas = snapshot.tileCanvases[snapshot.tilesPerRow * row + column]
                        val scaleX =
                            snapshot.pixelWidth / model.undoRedo.pageWidth
                        val scaleY =
                            snapshot.pixelHeight / model.undoRedo.pageHeight
                        val restoreCount = tileCanvas.save()
                        tileCanvas.scale(scaleX, scaleY, 0f, 0f)
                        try {
                            val drawing = model.undoRedo

                            val path = drawing.segmentPath
                            val tool = drawing.tool
                            if (tool is NoColorNoteColor && !path.isEmpty) {
                                tileCanvas.drawPath(path, drawing.fillPaint)
                                invalidate()
                            }
                        } finally {
                            tileCanvas.restoreToCount(restoreCount)
                        }
                    }
                }
            }
        }

        // The same tile pass on the overlay. The eraser draws with eraserPaint; other tools draw
        // the outline first, so the stroke paint lands on top.
        overlayView.apply {
            run loop@{
                if (dirty) return@loop

                val snapshot = tiledCanvas
                for (row in 0 until snapshot.tilesPerColumn) {
                    for (column in 0 until snapshot.tilesPerRow) {
                        val tileCanvas = snapshot.tileCanvases[snapshot.tilesPerRow * row + column]
                        val scaleX =
                            snapshot.pixelWidth / component.undoRedo.pageWidth
                        val scaleY =
                            snapshot.pixelHeight / component.undoRedo.pageHeight
                        val restoreCount = tileCanvas.save()
                        tileCanvas.scale(scaleX, scaleY, 0f, 0f)
                        try {
                            val drawing = component.undoRedo

                            val path = drawing.segmentPath
                            if (!path.isEmpty) {
                                if (drawing.tool is NoColorNoteColor) {
                                    tileCanvas.drawPath(path, drawing.eraserPaint)
                                } else {
                                    tileCanvas.drawPath(path, drawing.outlinePaint)
                                    tileCanvas.drawPath(path, drawing.strokePaint)
                                }
                                invalidate()
                            }
                        } finally {
                            tileCanvas.restoreToCount(restoreCount)
                        }
                    }
                }
            }

            component.undoRedo.let {
                // Bounds of the current pen curve, widened by the stroke and clipped to the page
                val strokePaint = it.strokePaint
                val curvePath = it.curvePath
                // Only sized tools with a non-empty curve get a dirty area. Anything else clears
                // it, and then no transient bitmap is drawn.
                if (it.tool is SizedParcelable && !curvePath.isEmpty) {
                    curvePath.computeBounds(dirtyRect, true)
                    if (!dirtyRect.isEmpty) {
                        // A negative inset widens the rectangle. For example, bounds 10..30 with
                        // stroke width 5 become 5..35, clamped to 0 and to the last state's page
                        // size.
                        dirtyRect.inset(-strokePaint.strokeWidth, -strokePaint.strokeWidth)
                        dirtyRect.left = dirtyRect.left.coerceAtLeast(0f)
                        dirtyRect.top = dirtyRect.top.coerceAtLeast(0f)
                        dirtyRect.right = dirtyRect.right.coerceAtMost(it.lastState.sizeClass.size.width)
                        dirtyRect.bottom = dirtyRect.bottom.coerceAtMost(it.lastState.sizeClass.size.height)
                    }
                } else {
                    dirtyRect.setEmpty()
                }

                if (!dirtyRect.isEmpty) {
                    val bitmap = overlayView.bitmap
                    val invScaleX = width / component.undoRedo.pageWidth
                    // Width in pixels is the dirty width times view pixels per page unit, at least
                    // 60 dp and at least the current bitmap, so the bitmap never shrinks. For
                    // example, 10 units with width 1000 and pageWidth 200 gives 50 px, which is
                    // raised to 60 dp.
                    val bitmapWidth = ceil(dirtyRect.width() * invScaleX).toInt()
                        .coerceAtLeast(ResourceUtils.dpToPx(resources, 60f))
                        .coerceAtLeast(bitmap?.width ?: 0)

                    val invScaleY = height / component.undoRedo.pageHeight
                    val bitmapHeight = ceil(dirtyRect.height() * invScaleY).toInt()
                        .coerceAtLeast(ResourceUtils.dpToPx(resources, 60f))
                        .coerceAtLeast(bitmap?.height ?: 0)

                    val canvas = when {
                        // A big enough bitmap is cleared and reused. canvas is set together
                        // with bitmap, so it is non-null here.
                        bitmap != null && bitmap.width >= bitmapWidth && bitmap.height >= bitmapHeight -> {
                            bitmap.eraseColor(Color.TRANSPARENT)
                            checkNotNull(overlayView.canvas)
                        }
                        else -> {
                            if (bitmap == null)
                                Timber.d("Creating new transient bitmap with size %dx%d", bitmapWidth, bitmapHeight)
                            else
                                Timber.d("Increasing transient bitmap to %dx%d", bitmapWidth, bitmapHeight)

                            // The new bitmap and its canvas are stored together, which is what the
                            // reuse branch relies on.
                            val newBitmap = Bitmap.createBitmap(
                                bitmapWidth,
                                bitmapHeight,
                                Bitmap.Config.ARGB_8888
                            )
                            overlayView.bitmap = newBitmap
                            Canvas(newBitmap).also { newCanvas ->
                                overlayView.canvas = newCanvas
                            }
                        }
                    }

                    val scaleX = overlayView.width / component.undoRedo.pageWidth
                    val scaleY = overlayView.height / component.undoRedo.pageHeight
                    val restoreCount = canvas.save()
                    // After the page-to-pixel scale, the translate is in page units and puts the
                    // dirty rectangle's top-left corner at the bitmap origin.
                    canvas.scale(scaleX, scaleY, 0f, 0f)
                    try {
                        canvas.translate(-dirtyRect.left, -dirtyRect.top)

                        val drawing = component.undoRedo

                        val path = drawing.curvePath
                        if (drawing.tool is NoColorNoteColor) {
                            canvas.drawPath(path, drawing.eraserPaint)
                        } else {
                            canvas.drawPath(path, drawing.outlinePaint)
                            canvas.drawPath(path, drawing.strokePaint)
                        }
                    } finally {
                        canvas.restoreToCount(restoreCount)
                    }

                    invalidate()
                }
            }
        }
        // Moves the eraser circle to the offset-adjusted position, and the whole view is
        // invalidated so the foreground is redrawn.
        touchPoint?.apply {
            set(x, y)
        }
        invalidate()

        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            // Every child gets the full bounds; the page is shaped by measuring, not by child
            // placement.
            getChildAt(i).layout(0, 0, width, height)
        }
        if (isReady()) {
            // Recorded only when ready, so the size-class checks in the drawer callbacks compare
            // against what was actually laid out.
            lastPageSize = editor.undoRedo.sizeClass
            updateScale()
        }
        if (changed)
            // Changed bounds alter the quarter-turn scales, so the transform is reapplied without
            // animation.
            updateTransform(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Before loading there is no page size, so the default ViewGroup measurement is used.
        if (!isReady()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Stored for measurePage, which updateTransform also calls outside onMeasure.
        measureWidthSpec = widthMeasureSpec
        measureHeightSpec = heightMeasureSpec

        measurePage(editor.undoRedo.sizeClass, measuredSize)
        // measuredSize may carry MEASURED_STATE_TOO_SMALL, which setMeasuredDimension accepts as a
        // state bit.
        setMeasuredDimension(measuredSize.x, measuredSize.y)

        // Children are measured exactly to this view's own size, matching onLayout.
        val measureWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
        val measureHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)

        for (i in 0 until childCount) {
            getChildAt(i).measure(measureWidthSpec, measureHeightSpec)
        }
    }

    /**
     * Fits the page into the stored specs by its aspect ratio. Unspecified dimensions fall back to
     * the page size converted from millimetres to pixels. For example, with AT_MOST 1000x1000 and
     * a 210x297 page, scale = min(1000/210, 1000/297) ≈ 3.367, giving 707x1000.
     */
    fun measurePage(sizeClass: SizeClass, point: Point) {
        val wMode = MeasureSpec.getMode(measureWidthSpec)
        var wSize = MeasureSpec.getSize(measureWidthSpec)
        val hMode = MeasureSpec.getMode(measureHeightSpec)
        var hSize = MeasureSpec.getSize(measureHeightSpec)
        val pageWidth = sizeClass.size.width
        val pageHeight = sizeClass.size.height
        val maxPageWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM,
            pageWidth,
            resources.displayMetrics
        )
        val maxPageHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM,
            pageHeight,
            resources.displayMetrics
        )
        // Width over height. For example, 0.5 for 100x200, so EXACTLY 600 wide with an unspecified
        // height gives 1200.
        val ratio = pageWidth / pageHeight
        when (wMode) {
            MeasureSpec.UNSPECIFIED -> when (hMode) {
                MeasureSpec.UNSPECIFIED -> {
                    wSize = maxPageWidth.roundToInt()
                    hSize = maxPageHeight.roundToInt()
                }
                MeasureSpec.EXACTLY -> wSize = (hSize * ratio).roundToInt()
                MeasureSpec.AT_MOST -> {
                    val h = maxPageHeight.roundToInt()
                    // AT_MOST height is also capped at the physical page height before the width
                    // is derived.
                    if (hSize > h) hSize = h
                    wSize = (hSize * ratio).roundToInt()
                }
                else -> throw IllegalArgumentException()
            }
            MeasureSpec.EXACTLY -> when (hMode) {
                MeasureSpec.UNSPECIFIED -> hSize = (wSize / ratio).roundToInt()
                MeasureSpec.EXACTLY -> Unit
                MeasureSpec.AT_MOST -> {
                    val h = (wSize / ratio).roundToInt()
                    // If the derived height does not fit, the limit is kept and flagged too small.
                    // updateTransform strips the flag with MEASURED_SIZE_MASK.
                    hSize = if (h > hSize) hSize or View.MEASURED_STATE_TOO_SMALL else h
                }
                else -> throw IllegalArgumentException()
            }
            MeasureSpec.AT_MOST -> when (hMode) {
                MeasureSpec.UNSPECIFIED -> {
                    val w = maxPageWidth.roundToInt()
                    if (wSize > w) wSize = w
                    hSize = (wSize / ratio).roundToInt()
                }
                MeasureSpec.EXACTLY -> {
                    val w = (hSize * ratio).roundToInt()
                    wSize = if (w > wSize) wSize or View.MEASURED_STATE_TOO_SMALL else w
                }
                MeasureSpec.AT_MOST -> {
                    // Both limits are first capped at the physical size. The smaller scale keeps
                    // the page inside both.
                    val scale = minOf(
                        wSize.toFloat().coerceAtMost(maxPageWidth) / pageWidth,
                        hSize.toFloat().coerceAtMost(maxPageHeight) / pageHeight
                    )

                    wSize = (pageWidth * scale).roundToInt()
                    hSize = (pageHeight * scale).roundToInt()
                }
                else -> throw IllegalArgumentException()
            }
            else -> throw IllegalArgumentException()
        }
        point.x = wSize
        point.y = hSize
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateScale()
    }

    /**
     * Applies the current state's rotation and quarter-turn scale. It animates only when asked,
     * already laid out, and the page size class is the same one that was laid out; otherwise
     * animations are finished and the values are set directly.
     */
    fun updateTransform(animate: Boolean) {
        if (!isReady()) return

        val shouldAnimate = animate && isLaidOut && lastPageSize === editor.undoRedo.sizeClass
        val rotationDegrees =
            Math.toDegrees(editor.undoRedo.currentState.rotation.toDouble()).toFloat()
        val isFlipped = editor.undoRedo.currentState.isQuarterTurn

        val scale = touchOffset
        val pageSize = editor.undoRedo.sizeClass.size
        // Quarter turns of non-square pages scale each axis by the turned page's measured size
        // over the upright one. For example, EXACTLY 600 wide and AT_MOST 2000 high measure a
        // 100x200 page at 600x1200 and its transpose at 600x300, so both scales become 0.5.
        if (isFlipped && pageSize.width != pageSize.height) {
            // Scale so that the quarter-turned page fills the measured bounds
            measurePage(editor.undoRedo.sizeClass, measuredSize)
            val width = measuredSize.x and View.MEASURED_SIZE_MASK
            val height = measuredSize.y and View.MEASURED_SIZE_MASK
            measurePage(editor.undoRedo.sizeClass.transposed(), measuredSize)
            val rotatedWidth = measuredSize.x and View.MEASURED_SIZE_MASK
            scale.x = (measuredSize.y and View.MEASURED_SIZE_MASK).toFloat() / width
            scale.y = rotatedWidth.toFloat() / height
        } else
            scale.set(1f, 1f)

        val scaleX = scale.x
        val scaleY = scale.y

        val controller = transformController
        if (shouldAnimate) {
            // The rotation spring is created on first use and kept in highlightAnimator. The first
            // primary animator takes the X scale and the second the Y scale.
            val rotationAnimator = controller.highlightAnimator
                ?: SpringAnimator(controller.target, DynamicAnimation.ROTATION).also {
                    controller.highlightAnimator = it
                }
            rotationAnimator.animateTo(rotationDegrees)
            controller.getPrimaryAnimators().first.animateTo(scaleX)
            controller.getPrimaryAnimators().second.animateTo(scaleY)
        } else {
            controller.finishAnimations()
            this.rotation = rotationDegrees
            this.scaleX = scaleX
            this.scaleY = scaleY
        }
    }

    override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon? {
        // A non-editable view shows the default arrow.
        if (!isEditable) return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_DEFAULT)
        val tool = tool
        return when (tool) {
            is NoColorNoteColor -> {
                if (isInteracting)
                    // While erasing, the icon is hidden and the foreground circle follows the
                    // touch instead.
                    PointerIcon.getSystemIcon(context, PointerIcon.TYPE_NULL)
                else {
                    val iconSize =
                        (editor.undoRedo.strokeWidth * resources.displayMetrics.density).roundToInt()
                    val center = iconSize / 2f

                    // The circle bitmap is rebuilt only when the size in pixels changes. The -1
                    // starting size and the null icon force the first build.
                    if (iconSize != cachedIconSize || cursorIcon == null) {
                        val bitmap = Bitmap.createBitmap(
                            iconSize,
                            iconSize,
                            Bitmap.Config.ARGB_8888
                        )
                        val canvas = Canvas(bitmap)
                        canvas.drawCircle(center, center, center, cursorPaint)
                        cursorIcon = PointerIcon.create(bitmap, center, center)
                        cachedIconSize = iconSize
                    }

                    cursorIcon!!
                }
            }
            is SizedParcelable ->
                pointerIconLazy
            else -> super.onResolvePointerIcon(event, pointerIndex)
        }
    }

    /**
     * Created once on first use without synchronisation, so it must only be read from the UI
     * thread.
     */
    val pointerIconLazy: PointerIcon by lazy(LazyThreadSafetyMode.NONE) {
        PointerIcon.getSystemIcon(context, PointerIcon.TYPE_CROSSHAIR)
    }
    var cachedIconSize = -1
    var cursorIcon: PointerIcon? = null

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
