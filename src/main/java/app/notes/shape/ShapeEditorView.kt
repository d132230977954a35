/*
 * Overlays a CanvasView with an editable four-corner outline of a note image. The corners live in
 * image coordinates; every hit test, drawing pass and exclusion rect maps them to view coordinates
 * as padding minus scroll plus point times scale. A touch down picks one of three drags: a single
 * corner, an edge's two corners, or the whole shape. Once the finger passes the touch slop,
 * tracker deltas divided by the zoom move those shared PointF objects, and updateShape
 * revalidates, recolours and rebuilds the path. The MagnifierView child follows single-corner
 * drags.
 */
package app.notes.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcelable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.graphics.withSave
import app.animation2.TrackedPoint
import androidx.core.content.ContextCompat
import appsupport.MathUtils
import app.shape.GeometryUtilKt
import themes.colorFromAttribute
import app.support.AppUtils
import sytelio.CanvasChild
import sytelio.ScrollListener
import com.melsanor.apputils.appcompat.ui.ColorUtils
import com.google.android.gms.internal.measurement.DensityUtils
import com.quaranix.postit.R
import com.quaranix.postit.capture.NoteShapeValidator
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.common.ui.manualassist.ManualAssistFragment
import kotlin.math.abs
import kotlin.math.roundToInt

class ShapeEditorView(
    context: Context,
    val fragment: ManualAssistFragment,
) : ViewGroup(context), CanvasChild, ScrollListener {

    /**
     * Touch target size in pixels, 48dp. Hit tests and exclusion rects use half of it on each side
     * of a corner, so at density 3 a corner answers within 72 px.
     */
    private val touchRadius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            resources.displayMetrics
        )

    /**
     * Canvas scroll offsets in pixels, fed by onCanvasScroll and subtracted when image points are
     * mapped to view points.
     */
    private var scrollX: Int = NONE
    private var scrollY: Int = NONE
    /**
     * Current canvas zoom; a value in image units times scale gives view pixels.
     */
    private var scale: Float = 1f

    /**
     * Corners in image coordinates, in outline order c1 to c4. Drag actions, the magnifier
     * coordinates and saved state all use these same objects, and since they are val they change
     * only in place, through set or offset.
     */
    val corner1 = PointF()
    val corner2 = PointF()
    val corner3 = PointF()
    val corner4 = PointF()

    /**
     * Distance in pixels a press must travel before a drag starts moving points.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private val gestureTracker = TrackedPoint()

    /**
     * dragging is true from a down that hit the shape until up or cancel; moved turns true once
     * the slop is crossed and stays so for the rest of the gesture.
     */
    private var dragging = false
    private var moved = false
    /**
     * The drag picked on down. It is null between gestures, which lets the pointer icon follow
     * hover hit tests again.
     */
    private var activeAction: GeometryUtilKt? = null

    private val moveCursor = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_ALL_SCROLL)
    private val defaultCursor = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_GRAB)
    private val pointCursor = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_GRABBING)
    private val verticalCursor =
        PointerIcon.getSystemIcon(context, PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
    private val horizontalCursor =
        PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW)

    /**
     * A 100dp child shown only while a single corner is dragged. It is laid out relative to this
     * view's origin and moved to the finger with translation.
     */
    val handleView = MagnifierView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            DensityUtils.dpToPx(resources, 100f),
            DensityUtils.dpToPx(resources, 100f),
        )
        visibility = View.INVISIBLE
    }.also {
        addView(it)
    }

    /**
     * Editing flag. It drives gesture exclusion and the saved isEditing value, and on restore it
     * decides this view's visibility.
     */
    var handlesVisible = false

    /**
     * Result of the last NoteShapeValidator check.
     */
    var valid = true

    private val shapePath = Path().apply {
        fillType = Path.FillType.EVEN_ODD
    }

    private val validColor = Color.WHITE
    private val invalidColor = context.colorFromAttribute(com.google.android.material.R.attr.colorError)

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = validColor
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        )
    }

    /**
     * Theme background at half alpha, painted over the image outside the outline.
     */
    private val backgroundColor = ColorUtils.withAlphaScale(
        context.colorFromAttribute(android.R.attr.colorBackground),
        0.5f
    )

    /**
     * The handle drawable is centred on the origin, so drawing it after a translate lands it on
     * the corner. With integer division a 45 px size gives bounds -22 to 23.
     */
    private val handleDrawable: Drawable = ContextCompat.getDrawable(context, R.drawable.corner_drag_handle)!!
        .also { drawable ->
            val size = DensityUtils.dpToPx(resources, 15f)
            val bounds = -size / 2
            drawable.setBounds(bounds, bounds, bounds + size, bounds + size)
        }

    /**
     * Reused on each frame for gesture exclusion, so drawing allocates no rects.
     */
    private val handleRects = listOf(
        android.graphics.Rect(),
        android.graphics.Rect(),
        android.graphics.Rect(),
        android.graphics.Rect(),
    )

    /**
     * Image size in image units; it bounds the dimmed area and is passed to the validator.
     */
    var imageWidth = 0
    var imageHeight = 0

    /**
     * The view starts hidden until restored state shows it. A ViewGroup skips onDraw unless
     * willNotDraw is cleared.
     */
    init {
        visibility = View.INVISIBLE
        setWillNotDraw(false)
    }

    /**
     * Records the canvas scroll, which mapping reads on the next draw or hit test.
     */
    override fun onCanvasScroll(canvas: CanvasView, scrollX: Int, scrollY: Int) {
        this.scrollX = scrollX
        this.scrollY = scrollY
        invalidate()
    }

    /**
     * Keeps the outline 1dp wide on screen. onDraw scales the canvas by zoom, so the stroke width
     * is divided by it: at density 3 and zoom 2 the width is 1.5, which is drawn as 3 px.
     */
    override fun applyScale(canvas: CanvasView, zoom: Float) {
        if (zoom != scale) {
            scale = zoom
            strokePaint.strokeWidth =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    resources.displayMetrics
                ) / zoom
            invalidate()
        }

        (handleView).let { handle ->
            val handleScale = zoom * 2.5f
            // The magnifier works at 2.5 times the canvas zoom, so zoom 2 gives 5. Its 1dp stroke
            // is divided by that value, and it redraws only when the value changes.
            if (handleScale != handle.handleScale) {
                handle.handleScale = handleScale
                handle.handlePaint.strokeWidth =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        handle.resources.displayMetrics
                    ) / handleScale
                handle.invalidate()
            }
        }

        invalidate()
    }

    /**
     * The parent is cast on every access, so placing this view in any other parent throws
     * ClassCastException.
     */
    val canvasView: CanvasView
        get() = parent as CanvasView

    /**
     * Scaling by the inverse zoom around the corner undoes the canvas zoom, so handles keep the
     * same pixel size at any zoom.
     */
    private fun drawHandle(canvas: Canvas, point: PointF) {
        canvas.withSave {
            translate(point.x, point.y)
            val inverse = 1f / scale
            scale(inverse, inverse)
            handleDrawable.draw(this)
        }
    }

    /**
     * Drawing happens in image coordinates: the canvas is translated by padding minus scroll and
     * then scaled by zoom, the same mapping toViewPoint uses.
     */
    override fun onDraw(canvas: Canvas): Unit = with(canvas) {
        val c4 = corner4
        val c3 = corner3
        val c2 = corner2
        val c1 = corner1
        val path = shapePath

        super.onDraw(this)

        withSave {
            translate(
                (canvasView.paddingLeft - scrollX).toFloat(),
                (canvasView.paddingTop - scrollY).toFloat(),
            )

            scale(scale, scale)

            // Clipping to the image and then cutting out the outline dims only the image area
            // outside the shape. The nested save drops this clip before the stroke and handles are
            // drawn.
            withSave {
                clipRect(0, 0, imageWidth, imageHeight)
                clipOutPath(path)
                drawColor(backgroundColor)
            }

            drawPath(path, strokePaint)

            drawHandle(this, c1)
            drawHandle(this, c2)
            drawHandle(this, c3)
            drawHandle(this, c4)
        }

        // Exclusion rects need view pixels, so the corners are mapped by hand here. With c1 at
        // (100, 50), scale 2, translation (10, 0) and halfSize 72, rect1 becomes 138, 28, 282,
        // 172.
        if (handlesVisible) {
            val transX = (canvasView.paddingLeft - scrollX).toFloat()
            val transY = (canvasView.paddingTop - scrollY).toFloat()

            val (rect1, rect2, rect3, rect4) = handleRects
            val halfSize = touchRadius / 2

            val scale = this@ShapeEditorView.scale

            rect1.set(
                (c1.x * scale + transX - halfSize).roundToInt(),
                (c1.y * scale + transY - halfSize).roundToInt(),
                (c1.x * scale + transX + halfSize).roundToInt(),
                (c1.y * scale + transY + halfSize).roundToInt()
            )

            rect2.set(
                (c2.x * scale + transX - halfSize).roundToInt(),
                (c2.y * scale + transY - halfSize).roundToInt(),
                (c2.x * scale + transX + halfSize).roundToInt(),
                (c2.y * scale + transY + halfSize).roundToInt()
            )

            rect3.set(
                (c3.x * scale + transX - halfSize).roundToInt(),
                (c3.y * scale + transY - halfSize).roundToInt(),
                (c3.x * scale + transX + halfSize).roundToInt(),
                (c3.y * scale + transY + halfSize).roundToInt()
            )

            rect4.set(
                (c4.x * scale + transX - halfSize).roundToInt(),
                (c4.y * scale + transY - halfSize).roundToInt(),
                (c4.x * scale + transX + halfSize).roundToInt(),
                (c4.y * scale + transY + halfSize).roundToInt()
            )

            // On API 29 and up, system gestures are kept off the corner targets while editing, and
            // the exclusion is cleared otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                systemGestureExclusionRects = handleRects
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                systemGestureExclusionRects = emptyList()
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        // The magnifier is centred on the origin horizontally, with its centre 80dp above it.
        // Since its translation is set to the touch point, it floats 80dp above the finger.
        val handleLeft = -handleView.measuredWidth / 2
        val handleTop =
            -handleView.measuredHeight / 2 -
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        80f,
                        resources.displayMetrics
                    ).toInt()

        handleView.layout(
            handleLeft,
            handleTop,
            handleLeft + handleView.measuredWidth,
            handleTop + handleView.measuredHeight
        )
    }

    /**
     * measureChildren fills in handleView's measured size, which onLayout reads.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildren(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * While a drag runs, its type fixes the icon. Otherwise the hover point is tested against
     * corners first, then edges, then the interior.
     */
    override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon? {
        when (val n = activeAction) {
            is SinglePointDrag -> {
                return pointCursor
            }
            is PairPointDrag -> {
                return n.icon
            }
            is QuadPointDrag -> {
                return moveCursor
            }
        }

        val x = event.getX(pointerIndex)
        val y = event.getY(pointerIndex)

        val c1 = corner1
        val c2 = corner2
        val c3 = corner3
        val c4 = corner4

        return when {
            hitsPoint(c1, x, y) -> if (dragging) pointCursor else defaultCursor
            hitsPoint(c2, x, y) -> if (dragging) pointCursor else defaultCursor
            hitsPoint(c3, x, y) -> if (dragging) pointCursor else defaultCursor
            hitsPoint(c4, x, y) -> if (dragging) pointCursor else defaultCursor
            hitsEdge(c1, c2, x, y) -> pickCursor(c1, c2)
            hitsEdge(c2, c3, x, y) -> pickCursor(c2, c3)
            hitsEdge(c3, c4, x, y) -> pickCursor(c3, c4)
            hitsEdge(c4, c1, x, y) -> pickCursor(c4, c1)
            AppUtils.isPointInPolygon(x, y, toViewPoint(c1), toViewPoint(c2), toViewPoint(c3), toViewPoint(c4)) -> moveCursor
            else -> super.onResolvePointerIcon(event, pointerIndex)
        }
    }

    /**
     * A zero-size rect at the corner, inset by minus half the radius, grows into a square
     * touchRadius wide. At 144 px it reaches 72 px on each side.
     */
    private fun hitsPoint(point: PointF, x: Float, y: Float): Boolean {
        val viewPoint = toViewPoint(point)
        val pointX = viewPoint.x
        val pointY = viewPoint.y

        return RectF(pointX, pointY, pointX, pointY)
            .apply { inset(-touchRadius / 2, -touchRadius / 2) }
            .contains(x, y)
    }

    // Tests the touch against a band of touchRadius width along the edge.
    private fun hitsEdge(start: PointF, end: PointF, x: Float, y: Float): Boolean {
        val viewEnd = toViewPoint(end)
        val viewStart = toViewPoint(start)
        val direction = PointF(viewEnd.x, viewEnd.y)
            .apply { offset(-viewStart.x, -viewStart.y) }
        // Turn the edge vector into its normal, scaled to half the touch radius
        val directionX = direction.x
        direction.set(-direction.y, directionX)
        AppUtils.clampPoint(direction, 1f / direction.length())
        AppUtils.clampPoint(direction, touchRadius / 2)

        // The band is the rectangle start plus the normal, start minus it, end minus it and end
        // plus it, listed in order around its edge.
        return AppUtils.isPointInPolygon(x, y, *arrayOf(
            toViewPoint(start).let { PointF(it.x, it.y) }.apply { offset(direction.x, direction.y) },
            toViewPoint(start).let { PointF(it.x, it.y) }.apply { offset(-direction.x, -direction.y) },
            toViewPoint(end).let { PointF(it.x, it.y) }.apply { offset(-direction.x, -direction.y) },
            toViewPoint(end).let { PointF(it.x, it.y) }.apply { offset(direction.x, direction.y) }
        ))
    }

    /**
     * require throws IllegalArgumentException for any other state type. The restore action is
     * toggled only if the editing flag changed. Corners are copied into the existing objects, and
     * then updateShape revalidates and rebuilds the path.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        require(state is EditorSavedState)
        super.onRestoreInstanceState(state.superState)

        if (state.isEditing != handlesVisible) {
            handlesVisible = state.isEditing
            fragment.restoreStateAction.isEnabled = handlesVisible
        }

        corner1.set(state.corner1)
        corner2.set(state.corner2)
        corner3.set(state.corner3)
        corner4.set(state.corner4)

        updateShape()

        visibility = if (handlesVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The corners passed on are the view's own PointF objects, not copies.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()

        val handlesVisible = handlesVisible
        val c4 = corner4
        val c1 = corner1
        val c2 = corner2
        val c3 = corner3

        return EditorSavedState(
            superState,
            handlesVisible,
            c1,
            c2,
            c3,
            c4,
        )
    }

    /**
     * Rebuilds the outline after a resize.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        updatePath()
    }

    /**
     * Down hit-tests corners, then edges, then the interior, and returns false on a miss, so
     * Android sends the rest of that gesture elsewhere. check throws IllegalStateException if the
     * tracker refuses the down.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val handle = handleView
        val tracker = gestureTracker

        if (action == MotionEvent.ACTION_DOWN) {
            moved = false

            val x = event.x
            val y = event.y

            val c4 = corner4
            val c3 = corner3
            val c2 = corner2
            val c1 = corner1

            activeAction = when {
                hitsPoint(c4, x, y) -> SinglePointDrag(c4)
                hitsPoint(c3, x, y) -> SinglePointDrag(c3)
                hitsPoint(c2, x, y) -> SinglePointDrag(c2)
                hitsPoint(c1, x, y) -> SinglePointDrag(c1)
                hitsEdge(c1, c2, x, y) -> PairPointDrag(c1, c2, pickCursor(c1, c2))
                hitsEdge(c2, c3, x, y) -> PairPointDrag(c2, c3, pickCursor(c2, c3))
                hitsEdge(c3, c4, x, y) -> PairPointDrag(c3, c4, pickCursor(c3, c4))
                hitsEdge(c4, c1, x, y) -> PairPointDrag(c4, c1, pickCursor(c4, c1))
                AppUtils.isPointInPolygon(x, y, toViewPoint(c1), toViewPoint(c2), toViewPoint(c3), toViewPoint(c4)) -> QuadPointDrag(c1, c2, c3, c4)
                else -> null
            }

            if (activeAction == null) return false

            val tracked = tracker.handleTouchEvent(event)
            check(tracked)

            dragging = true

            // Canvas flinging stays off until up or cancel.
            canvasView.flingEnabled = false
        } else when (action) {
            MotionEvent.ACTION_MOVE -> {
                val drag = activeAction
                val tracked = tracker.handleTouchEvent(event)
                if (!tracked || drag == null) {
                    return false
                }

                // Nothing moves until the finger is touchSlop away from the down point. At that
                // crossing the magnifier appears for single-corner drags and the canvas is told
                // not to intercept.
                if (moved) {
                    applyDrag(drag)
                } else {
                    if (MathUtils.distance(tracker.downPoint, tracker) >= touchSlop) {
                        moved = true
                        if (drag is SinglePointDrag) {
                            handle.visibility = View.VISIBLE
                        }
                        tracker.stepTowards(touchSlop)
                        canvasView.requestDisallowInterceptTouchEvent(true)

                        applyDrag(drag)
                    }
                }

                // The magnifier follows the finger on every move, even before the slop is crossed.
                handle.translationX = event.x
                handle.translationY = event.y
            }
            // Up and cancel end the drag, allow interception and flinging again, and hide the
            // magnifier.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                tracker.handleTouchEvent(event)
                activeAction = null
                moved = false
                dragging = false

                canvasView.requestDisallowInterceptTouchEvent(false)
                canvasView.flingEnabled = true

                handle.visibility = View.INVISIBLE
            }
            else -> tracker.handleTouchEvent(event)
        }

        // For a single-corner drag, the magnifier is pointed at that corner after each handled
        // event.
        when (val n = activeAction) {
            is SinglePointDrag -> {
                handle.handlePosition.set(n.point)
                handle.invalidate()
            }
        }

        return true
    }

    /**
     * Tracker deltas are in view pixels, so dividing by zoom gives image units: a 30 px move at
     * zoom 3 moves the points by 10.
     */
    private fun applyDrag(action: GeometryUtilKt) {
        val tracker = gestureTracker
        action.setPositionOffset(
            MathUtils.distanceX(tracker.previousPoint, tracker) / scale,
            MathUtils.distanceY(tracker.previousPoint, tracker) / scale,
        )

        updateShape()

        invalidate()
    }

    // A mostly horizontal edge is dragged up or down, and the other way round.
    private fun pickCursor(a: PointF, b: PointF): PointerIcon {
        return if (abs(a.x - b.x) > abs(a.y - b.y)) verticalCursor else horizontalCursor
    }

    /**
     * Maps image to view as padding minus scroll plus point times zoom. For example, x 50 at zoom
     * 2 with padding 16 and scroll 100 maps to 16.
     */
    private fun toViewPoint(point: PointF): PointF {
        return PointF(
            canvasView.paddingLeft.toFloat() - scrollX + point.x * scale,
            canvasView.paddingTop.toFloat() - scrollY + point.y * scale
        )
    }

    /**
     * Pushes the corners to the magnifier, revalidates with rounded coordinates against the image
     * size, syncs both stroke colours and rebuilds the path. Call it after any corner change.
     */
    fun updateShape() {
        (handleView).let { handle ->
            val c1 = corner1
            val c2 = corner2
            val c3 = corner3
            val c4 = corner4
            // Outline as line segments, two points per segment
            val coords = handle.handleCoords
            coords[0] = c1.x
            coords[1] = c1.y
            coords[2] = c2.x
            coords[3] = c2.y
            coords[4] = c2.x
            coords[5] = c2.y
            coords[6] = c3.x
            coords[7] = c3.y
            coords[8] = c3.x
            coords[9] = c3.y
            coords[10] = c4.x
            coords[11] = c4.y
            coords[12] = c4.x
            coords[13] = c4.y
            coords[14] = c1.x
            coords[15] = c1.y
            handle.invalidate()
        }

        val width = imageWidth
        val height = imageHeight
        val wasValid = valid
        valid = NoteShapeValidator.isValidNoteShape(
            corner1.x.roundToInt(), corner1.y.roundToInt(),
            corner2.x.roundToInt(), corner2.y.roundToInt(),
            corner3.x.roundToInt(), corner3.y.roundToInt(),
            corner4.x.roundToInt(), corner4.y.roundToInt(),
            width, height,
        )
        // The rotate button is toggled only when validity changes.
        if (valid != wasValid) {
            fragment.rotateButton.isEnabled = valid
        }
        val color = if (valid) validColor else invalidColor
        strokePaint.color = color
        handleView.handlePaint.color = strokePaint.color
        handleView.invalidate()

        updatePath()
    }

    /**
     * Builds a closed path c1 to c2 to c3 to c4 in image units, used for both the stroke and the
     * dimming cut-out.
     */
    private fun updatePath() {
        val path = shapePath

        path.reset()
        path.moveTo(corner1.x, corner1.y)
        path.lineTo(corner2.x, corner2.y)
        path.lineTo(corner3.x, corner3.y)
        path.lineTo(corner4.x, corner4.y)
        path.close()
    }

    /**
     * Scroll offset used before the canvas reports one.
     */
    companion object {
        const val NONE = 0
    }
}
