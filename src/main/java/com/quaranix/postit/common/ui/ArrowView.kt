/*
 * Draws a stroked arrow as a curve from the horizontal centre of one edge to a point on the
 * opposite edge, placed across the width by fraction. Each property setter and onSizeChanged
 * rebuild the cached arrowPath through updatePath, and onDraw only strokes that path. anchorSide
 * picks the side toward which a nearly centred arrow bows.
 */
package com.quaranix.postit.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.ui2.ThemeAttributes
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

@SuppressLint("Recycle")
class ArrowView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * 1: the arrow runs from the top down; otherwise from the bottom up.
     */
    var direction = 0
        set(value) {
            field = value
            updatePath()
            invalidate()
        }
    var anchorSide = 0
        set(value) {
            field = value
            updatePath()
            invalidate()
        }
    var headLength = 0f
        set(value) {
            field = value
            updatePath()
            invalidate()
        }

    /**
     * The value is clamped to 0..1 before it is stored, so 1.7 becomes 1, and the path is rebuilt
     * only when the clamped value differs.
     */
    var fraction = 0.5f
        set(value) {
            val newValue = value.coerceIn(0f, 1f)
            if (field != newValue) {
                field = newValue
                updatePath()
                invalidate()
            }
        }

    val arrowPath = Path()
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
    }

    /**
     * Style values are read with the current fields as defaults, and each assignment runs its
     * setter. The view has zero size here, so those rebuilds leave the path empty until
     * onSizeChanged.
     */
    init {
        context
            .obtainStyledAttributes(attrs, ThemeAttributes.ARROW_VIEW, R.attr.arrowViewStyle, R.style.Widget_PostIt_ArrowView)
            .apply {
                strokePaint.color = getColor(R.styleable.ArrowView_android_color, Color.BLACK)
                strokePaint.strokeWidth = getDimension(R.styleable.ArrowView_arrowStrokeWidth, ResourceUtils.dpToPxFloat(this@ArrowView.resources, 2.0f))
                direction = getInt(R.styleable.ArrowView_direction, direction)
                anchorSide = getInt(R.styleable.ArrowView_anchorSide, anchorSide)
                headLength = getDimension(R.styleable.ArrowView_headLength, headLength)
                fraction = getFloat(R.styleable.ArrowView_fraction, fraction)
            }
            .recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        updatePath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawPath(arrowPath, strokePaint)
    }

    /**
     * Starts a new subpath at one barb end, runs to the tip (ax, ay) and then out to the other
     * barb. The base angle points from (px, py) to the tip, and the second barb is turned AP / 2
     * from the first, so the two barbs are at right angles.
     */
    fun drawArrowHead(path: Path, px: Float, py: Float, ax: Float, ay: Float) {
        // the two head lines point back from the tip, 45° to either side of the incoming direction
        val firstLineAngle = atan2((ay - py).toDouble(), (ax - px).toDouble()).toFloat() + 3.926991f
        path.moveTo(ax + cos(firstLineAngle) * headLength, ay + sin(firstLineAngle) * headLength)
        path.lineTo(ax, ay)
        val secondLineAngle = firstLineAngle - AP / 2.0f
        path.lineTo(ax + cos(secondLineAngle) * headLength, ay + sin(secondLineAngle) * headLength)
    }

    /**
     * The path stays empty if the view is under 50dp tall or not wider than two head lengths. endX
     * keeps headLength from each side: with width 200, headLength 20 and fraction 0.05, 10 is
     * raised to 20.
     */
    fun updatePath() {
        arrowPath.reset()

        if (height < ResourceUtils.dpToPxFloat(resources, 50.0f) || width <= headLength * 2) {
            return
        }

        val startX = width / 2f
        val startY = height.toFloat()

        val endX = (width * fraction)
            .coerceIn(headLength, width - headLength)

        // Both ends are inset by the stroke width so the round caps are not cut off at the top and
        // bottom edges.
        val y1 = if (direction == 1) 0f + strokePaint.strokeWidth else startY - strokePaint.strokeWidth
        val y2 = if (direction == 1) startY - strokePaint.strokeWidth else 0f + strokePaint.strokeWidth
        // horizontal offset of the end from the centre
        val diffX = startX - endX

        // end is off-centre: cubic curve
        if (abs(diffX) > 5f) {
            val cpY1: Float
            val cpY2: Float
            // This is the horizontal run per unit of vertical span. Above 4 the arrow is very
            // flat, and the control Ys become 1.5 × y2 and -y2, for example 150 and -100 when y2 =
            // 100.
            val dx = abs(diffX / (y1 - y2))
            if (dx > 4f) {
                cpY1 = (y2 * 1.5f)
                cpY2 = -(y2)
            } else {
                cpY1 = (y1 + y2) / 2f
                cpY2 = (y1 + y2) / 2f
            }

            arrowPath.moveTo(startX, y1)
            arrowPath.cubicTo(startX, cpY1, endX, cpY2, endX, y2)

            drawArrowHead(arrowPath, endX, cpY2, endX, y2)
        } else {
            // end is almost centred: bend the line to one side with a quadratic curve
            val dy = height * 2 * 0.135f
            // The control point moves dy / 3, which is 0.09 of the height or 27px for a 300px
            // view. It moves left when anchorSide == 1 matches direction == 1, and right
            // otherwise.
            val cpX = when (anchorSide == 1 == (direction == 1)) {
                true -> startX - dy / 3f
                else -> startX + dy / 3f
            }
            val startY = height * 0.5f
            arrowPath.moveTo(startX, y1)
            arrowPath.quadTo(cpX, startY, endX, y2)
            drawArrowHead(arrowPath, cpX, startY, endX, y2)
        }
    }

    companion object {
        private const val AP = PI.toFloat()
    }
}
