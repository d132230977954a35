/*
 * Draws a note group's grid of cells as a Drawable, with cell sizes and margins given in
 * millimetres and converted to pixels. Cell size comes from the group's layout engine when that is
 * a BaseLayout, and otherwise from a GridLayout built for the group. draw() steers two springs
 * toward that size, then walks the cells inside cellRange, fading the partial cells at its
 * fractional edges. In GRID mode it also overlays a filled, dashed highlight on the group's
 * selected cell. Every paint's alpha is scaled by progress and alpha, so nothing shows while
 * either is zero.
 */
package app.board4

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.FloatProperty
import android.util.TypedValue
import app.support.AppUtils.Companion.endIfStarted
import app.board.layout.BaseLayout
import app.board.layout.Bounds
import app.board.layout.GridLayout
import app.board.layout.NoteGroup
import app.geo.BoardGridMode
import app.ui2.DualSpringAnimator
import app.ui2.SmoothValueAnimator
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class GridDrawable(
    private val context: Context,
    private val group: NoteGroup
) : Drawable() {

    private val groupDrawable = GridLayout(group)
    /**
     * One millimetre in pixels, used as the stroke width of every outline.
     */
    private val cellSize: Float
    private var stateAnimator: SmoothValueAnimator? = null
    /**
     * Cell width and height in millimetres as drawCell uses them; init also seeds the two springs'
     * final positions from these.
     */
    var width: Float
    var height: Float
    private val strokePaint: Paint
    private val fillPaint: Paint
    private val dashedPaint: Paint
    private var selected: Boolean = false
    private var alpha: Float
    /**
     * Starts at 0, so draw() returns early until progress is raised.
     */
    var progress: Float
    private var highlightRow: Int
    private var highlightColumn: Int
    private val cellAlpha: Float
    private val highlightAlpha: Float
    private val animationController: NoteBounds

    private val animators: DualSpringAnimator
    /**
     * The cell range drawn by draw(): rows run from top to bottom and columns from left to right,
     * and fractional ends make the edge cells fade.
     */
    val cellRange = Bounds()

    init {
        cellSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, context.resources.displayMetrics)
        width = currentStyle.cellWidth
        height = currentStyle.cellHeight
        alpha = 1f
        progress = 0f
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = Color.BLACK
            it.style = Paint.Style.STROKE
            it.strokeWidth = cellSize
        }
        dashedPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = Color.BLACK
            it.style = Paint.Style.STROKE
            it.strokeWidth = cellSize
            it.pathEffect = DashPathEffect(
                floatArrayOf(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5f, context.resources.displayMetrics),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3f, context.resources.displayMetrics)
                ),
                0f
            )
        }
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = Color.BLACK
            it.style = Paint.Style.FILL
        }
        highlightRow = -1
        highlightColumn = -1
        cellAlpha = 0.3f
        highlightAlpha = 0.1f

        animationController = NoteBounds(
            this,
            ViewFloatProperty.PROPERTY_2,
            ViewFloatProperty.PROPERTY_4,
            ViewFloatProperty.PROPERTY_3,
            ViewFloatProperty.INSTANCE
        ).also {
            // One step of the animated range equals one cell including its margins.
            val maxSize = max(width, height)
            val shapeSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, 2 * 7f + maxSize, context.resources.displayMetrics)
            // The scale is the reciprocal of one cell step in pixels, so it equals one pixel
            // expressed in cells; for example, 20 by 15 mm cells give a 34 mm step.
            val scale = 1f / shapeSize
            it.minimumVisibleChange = scale
            it.leftAnimation?.setMinimumVisibleChange(scale)
            it.topAnimation?.setMinimumVisibleChange(scale)
            it.rightAnimation?.setMinimumVisibleChange(scale)
            it.bottomAnimation?.setMinimumVisibleChange(scale)
        }
        animators = DualSpringAnimator(this, ViewFloatProperty.PROPERTY_5, ViewFloatProperty.PROPERTY_1)

        updateCornerRadii()

        val clampedProgress = 0f.coerceIn(0f, 1f)
        if (clampedProgress != progress) {
            progress = clampedProgress
            invalidateSelf()
        }

        animators.first.spring.spring.finalPosition = width
        animators.second.spring.spring.finalPosition = height
    }

    override fun draw(canvas: Canvas) {
        val width = currentStyle.cellWidth
        val height = currentStyle.cellHeight

        val widthAnimator = animators.first
        val heightAnimator = animators.second

        // The targets are updated before the visibility check, so size changes still start while
        // the grid is hidden.
        if (width != widthAnimator.targetValue) {
            widthAnimator.animateTo(width)
        }

        if (height != heightAnimator.targetValue) {
            heightAnimator.animateTo(height)
        }

        if (progress * alpha <= 0f) {
            return
        }

        if (group.layoutType == BoardGridMode.GRID && group.selectedIndex >= 0) {
            // selectedIndex is read row by row with minIndex columns, which is floored at 1 to
            // avoid dividing by zero; for example, index 7 with 3 columns gives row 2, column 1.
            highlightRow = group.selectedIndex / currentStyle.group.minIndex.coerceAtLeast(1)
            highlightColumn = group.selectedIndex % currentStyle.group.minIndex.coerceAtLeast(1)
        } else {
            highlightRow = -1
            highlightColumn = -1
        }

        val left = cellRange.left
        val top = cellRange.top
        val right = cellRange.right
        val bottom = cellRange.bottom

        // Iteration starts at the truncated top and left, so a range beginning at 0.5 starts at
        // cell 0.
        var row = top.toInt()
        while (row < bottom) {
            var col = left.toInt()
            while (col < right) {
                // The highlighted cell is skipped here, so it does not also get a solid outline
                // under its dashed one.
                if (row != highlightRow || col != highlightColumn) {
                    val ll = col - left + 1
                    val tt = row - top + 1
                    val rr = right - col
                    val bb = bottom - row

                    // This is the cell's smallest distance to any edge of the range. With left at
                    // 0.5, column 0 gets 0.5 and column 1 gets 1.5, which is capped to 1, so only
                    // the partial cell fades.
                    val maxCornerAlpha = min(min(ll, tt), min(rr, bb))

                    if (maxCornerAlpha > 0f) {
                        val cornerAlpha = if (maxCornerAlpha > 1f) 1f else maxCornerAlpha

                        drawCell(canvas, row, col, strokePaint, cellAlpha * cornerAlpha)
                    }
                }
                col++
            }
            row++
        }

        // The highlight is drawn last so it sits on top: a fill at 0.1, then a dashed outline at
        // the normal cell opacity.
        if (highlightRow >= 0 && highlightColumn >= 0) {
            drawCell(canvas, highlightRow, highlightColumn, fillPaint, highlightAlpha)
            drawCell(canvas, highlightRow, highlightColumn, dashedPaint, cellAlpha)
        }
    }

    fun drawCell(canvas: Canvas, row: Int, column: Int, paint: Paint, opacity: Float) {
        // For example, opacity 0.3 with progress and alpha both at 1 gives round(76.5), which is
        // 77.
        paint.alpha = (opacity * progress * alpha * 255).roundToInt()

        // Cells are sized in millimetres with a 7 mm margin on each side.
        val left = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM, (width + 2 * 7f) * column + 7f, context.resources.displayMetrics) + bounds.left
        val top = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM, (height + 2 * 7f) * row + 7f, context.resources.displayMetrics) + bounds.top
        val right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, width, context.resources.displayMetrics) + left
        val bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, height, context.resources.displayMetrics) + top
        // Half the stroke width is inset on each side so the stroke stays inside the cell.
        val strokeOffset = cellSize / 2f

        canvas.drawRect(left + strokeOffset, top + strokeOffset, right - strokeOffset, bottom - strokeOffset, paint)
    }

    val currentStyle: BaseLayout
        get() {
            // The group's own layout engine takes precedence when it is a BaseLayout; otherwise
            // the fallback GridLayout decides the cell size.
            val style = group.layoutEngine as? BaseLayout
            return style ?: groupDrawable
        }

    fun updateCornerRadii() {
        // Sets the animated range to the whole cells that fit in the group's frame, from 0,0 to
        // columns by rows, and passes whether the drawable is currently visible as all three
        // flags.
        val rows = BaseLayout.countFitting(ViewGeometry.height(group.frame), currentStyle.cellHeight)
        val columns = BaseLayout.countFitting(ViewGeometry.width(group.frame), currentStyle.cellWidth)

        val active = progress * alpha > 0f

        animationController.setFrame(0f, 0f, columns.toFloat(), rows.toFloat(), active, active, active)
    }

    fun updateSelectedState(): Boolean {
        // Only GRID groups highlight, and they do so for either the selected or the drag-hovered
        // state.
        val selected = group.layoutType == BoardGridMode.GRID && state.any {
            it == android.R.attr.state_selected || it == android.R.attr.state_drag_hovered
        }

        // Returning false when nothing changed reports to onStateChange that no redraw is needed.
        if (selected == this.selected) {
            return false
        }

        this.selected = selected

        // The animator is created on first use with the platform's short animation duration, then
        // kept for later toggles.
        val stateAnimator = this.stateAnimator ?: SmoothValueAnimator(this, AlphaProperty.INSTANCE as FloatProperty<Any?>).also {
            it.duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

            this.stateAnimator = it
        }

        stateAnimator.animateTo(if (selected) 1f else 0f)

        return true
    }

    override fun setAlpha(alpha: Int) {
        val newAlpha = (alpha.toFloat() / 255).coerceIn(0f, 1f)

        if (newAlpha != this.alpha) {
            this.alpha = newAlpha

            invalidateSelf()
        }

        invalidateSelf()

        // At zero alpha, the range animation is jumped straight to its current state.
        if (alpha == 0) {
            animationController.jumpToCurrentState()
        }
    }

    override fun getAlpha(): Int {
        return (alpha * 255).roundToInt()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the stroke paint takes the filter; the fill and dashed highlight paints are left
        // unchanged.
        strokePaint.colorFilter = colorFilter

        invalidateSelf()
    }

    override fun getColorFilter(): ColorFilter? {
        return strokePaint.colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun isStateful(): Boolean {
        // Returning true makes the framework deliver state changes to onStateChange.
        return true
    }

    public override fun onStateChange(state: IntArray): Boolean {
        return updateSelectedState()
    }

    override fun jumpToCurrentState() {

        val currentStateAnimator = stateAnimator
        // Ends the selection animation if it is running, then snaps the range and both size
        // springs so that no animation is left pending.
        currentStateAnimator?.animator?.endIfStarted()

        animationController.jumpToCurrentState()

        animators.first.stopAndSync()
        animators.second.stopAndSync()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
