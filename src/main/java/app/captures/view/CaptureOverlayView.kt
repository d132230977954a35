/*
 * Draws detected notes over a capture as filled, outlined quadrilaterals, each with a centered
 * checkmark. When a label style is set, it also draws a size label along each note's top edge.
 * Each note becomes a NotePath, rescaled to pixels whenever the size changes. While the animator
 * runs, notes grow in over 250 ms from their startTime. The checkmark and label are divided by
 * zoom, so they keep one on-screen size.
 */
package app.captures.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation
import app.imaging.DetectedNote
import app.math.lerpFloat
import app.math.lerpLong
import app.shape.clamp
import app.shape.containsPoint
import app.shape.slopeAngle
import app.shape.tintWithColor
import app.support.AppUtils.Companion.endIfStarted
import app.util.loadDrawable
import com.melsanor.apputils.appcompat.ui.EaseOutInterpolator
import com.quaranix.postit.R
import kotlin.math.max

class CaptureOverlayView(context: Context) : View(context) {

    private val paths = ArrayList<NotePath>()

    val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.note_outline_stroke)
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
    }

    val strokeWidth: Float = strokePaint.strokeWidth

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.note_outline_fill)
        style = Paint.Style.FILL
    }

    /**
     * Bounds are centered on the origin, so after translating to a note's center the checkmark's
     * middle lands there.
     */
    private val checkmark: Drawable = context.loadDrawable(R.drawable.note_checkmark)!!.apply {
        setBounds(
            -intrinsicWidth / 2,
            -intrinsicHeight / 2,
            -intrinsicWidth / 2 + intrinsicWidth,
            -intrinsicHeight / 2 + intrinsicHeight,
        )
        tintWithColor(strokePaint.color)
    }

    private var animator: ValueAnimator? = null

    /**
     * The checkmark and label are drawn at 1/zoom, e.g. zoom 2 draws them at half size.
     */
    var zoom: Float = 1f

    var labelStyle: CaptureLabelStyle? = null

    private val handIcon: PointerIcon = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND)

    /**
     * Before layout, width and height are 0, so every path collapses to a point until
     * onSizeChanged rescales it.
     */
    fun setNotes(notes: Collection<DetectedNote>) {
        paths.clear()
        notes.mapTo(paths) { NotePath(it) }
        updatePaths()
        invalidate()
    }

    private fun updatePaths() {
        val width = width
        val height = height
        paths.forEach { it.updatePath(width, height) }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        animator?.endIfStarted()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePaths()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon? {
        val x = event.getX(pointerIndex)
        val y = event.getY(pointerIndex)
        for (notePath in paths) {
            // Corners are normalized, so the pointer is divided by the path's scale, e.g. x 540
            // with scale 1080 tests 0.5.
            if (notePath.corners.containsPoint(x / notePath.scale, y / notePath.scale)) {
                return handIcon
            }
        }
        return super.onResolvePointerIcon(event, pointerIndex)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paths.forEach { drawNote(it, canvas) }
    }

    private fun drawNote(notePath: NotePath, canvas: Canvas) {
        val path = notePath.path
        val center = notePath.center

        // Without a running animator the note is drawn at full size. Otherwise the play time,
        // taken against this note's 250 ms window from startTime, gives a progress that is clamped
        // to 0..1 and then eased.
        val progressToFull = run {
            val animator = animator
            if (animator == null || !animator.isRunning) {
                return@run 1f
            }

            val duration = 250L
            val progress = lerpLong(notePath.startTime, notePath.startTime + duration, animator.animatedFraction * animator.duration)
            animate(clamp(progress, 0f, 1f))
        }
        if (progressToFull <= 0f) {
            return
        }

        // Path-only quickReject exists from API 30; older versions use the anti-aliased variant.
        // Either way, paths fully outside the clip are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (canvas.quickReject(path)) {
                return
            }
        } else {
            if (canvas.quickReject(path, Canvas.EdgeType.AA)) {
                return
            }
        }

        // The note is scaled about its center, shrinking from 1.2 to 1 as progress reaches full.
        val scale = lerpFloat(1.2f, 1f, progressToFull)

        canvas.withScale(scale, scale, center.x, center.y) {
            canvas.drawPath(path, fillPaint)
            canvas.drawPath(path, strokePaint)
            canvas.translate(center.x, center.y)
            val checkmarkScale = 1 / zoom
            canvas.scale(checkmarkScale, checkmarkScale)
            checkmark.draw(this)
        }

        // The label of this note is drawn together with it.
        labelStyle?.apply {
            notePath.note?.let { note ->
                val zoom = zoom
                val width = width
                val height = height
                val verticalPadding = verticalPadding
                val horizontalPadding = horizontalPadding

                val label = "%sx%s (%s)".format(
                    sizeFormat.format(note.estimatedSize.width),
                    sizeFormat.format(note.estimatedSize.height),
                    note.sizeClass.label,
                )
                textPaint.getTextBounds(label, 0, label.length, bounds)
                val corners = note.corners
                // The anchor is the midpoint of the top edge, scaled by the larger view side, just
                // like NotePath.scale.
                val labelX = (corners.topLeft.x + corners.topRight.x) * max(width, height) / 2f
                val labelY = (corners.topLeft.y + corners.topRight.y) * max(width, height) / 2f

                canvas.withTranslation(labelX, labelY) {
                    canvas.rotate(Math.toDegrees(corners.slopeAngle.toDouble()).toFloat())
                    val labelScale = 1 / zoom
                    canvas.scale(labelScale, labelScale)
                    // The background is the text width plus horizontal padding on both sides. Its
                    // top sits text height plus three paddings above the anchor, and its bottom
                    // one padding above it.
                    val labelBgX = -bounds.width() / 2f - horizontalPadding
                    val labelBgY = -bounds.height() - 3 * verticalPadding
                    val labelBgBottom = bounds.height() + labelBgY + 2 * verticalPadding
                    canvas.drawRoundRect(labelBgX, labelBgY, horizontalPadding * 2 + (bounds.width() + labelBgX), labelBgBottom, cornerRadius, cornerRadius, backgroundPaint)

                    // The baseline centers the text inside the background, offset by the descent
                    // below the baseline.
                    canvas.drawText(label, 0f, bounds.height() / 2f + (labelBgY + labelBgBottom) / 2f - bounds.bottom, textPaint)
                }
            }
        }
    }

    private fun animate(progress: Float): Float {
        return EaseOutInterpolator.INSTANCE.getInterpolation(progress)
    }
}
