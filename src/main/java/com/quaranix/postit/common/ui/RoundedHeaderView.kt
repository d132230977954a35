/*
 * Fills a header shape whose bottom edge bulges down in an arc, and draws an optional particle
 * drawable clipped to the same shape. On each size change, updateCurve fits a circle through the
 * two bottom corners raised by curveHeight and the bottom centre. updatePath then turns that
 * radius and collapseFraction into clipPath, which onDraw fills and clips to and which
 * applyClipOutline hands to an Outline. When the view sits in a CollapsingToolbarLayout inside an
 * AppBarLayout, an offset listener is registered on attach and removed on detach.
 */
package com.quaranix.postit.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.content.withStyledAttributes
import com.google.android.gms.internal.measurement.DensityUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.quaranix.postit.R
import kotlin.math.hypot
import app.ui2.ParticleDrawable
import app.ui2.RoundedHeaderOffsetListener
import app.ui2.ThemeAttributes

@SuppressLint("Recycle")
internal class RoundedHeaderView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Enforced as the minimum height through getSuggestedMinimumHeight, plus the padding.
     */
    private val headerHeight: Int = DensityUtils.dpToPx(resources, 226f)

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.colorHeader)
    }

    private val ovalBounds = RectF()
    private val clipPath = Path()
    private val ovalPath = Path()
    /**
     * Written by updateCurve and read by updatePath; it stays 0 until the first size change.
     */
    private var radius: Float = 0f
    private val rectPath = Path()

    /**
     * The path is rebuilt only on a real change. At 0 the full arc shows; at 1 the oval's height
     * shrinks to zero and the bottom edge is flat.
     */
    var collapseFraction: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            updateCurve()
        }

    /**
     * Drawn clipped to clipPath, resized in onSizeChanged and released on detach; verifyDrawable
     * accepts it so its invalidations repaint this view.
     */
    var drawable: ParticleDrawable? = null

    /** Told each time the collapse fraction changes. */
    var listener: ((RoundedHeaderView) -> Unit)? = null

    private val offsetListener = RoundedHeaderOffsetListener(this)
    private var appBarLayout: AppBarLayout? = null

    /**
     * Any other parent type gives null, so no AppBarLayout is found and nothing is registered.
     */
    private val Any?.asCollapsingToolbarLayout inline get() = this as? CollapsingToolbarLayout
    private val Any?.asAppBarLayout inline get() = this as? AppBarLayout

    /**
     * Defaults to 27dp and can be replaced by the attribute read in init.
     */
    @Px
    private var curveHeight: Float = TypedValue.applyDimension(
        /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
        /* value = */ 27f,
        /* metrics = */ resources.displayMetrics
    )

    init {
        // Attribute 0 is the fill color (defaulting to the header color) and attribute 1 the
        // curve height in pixels.
        context.withStyledAttributes(attrs, ThemeAttributes.roundedHeaderView) {
            fillPaint.color = getColor(0, fillPaint.color)
            val dimension = getDimension(1, curveHeight)
            if (dimension != curveHeight) {
                curveHeight = dimension
                // Before the first layout, the curve is rebuilt later in onSizeChanged instead.
                if (isLaidOut) updateCurve()
            }
        }
    }

    /**
     * API 30 and later take any path; older releases use the deprecated convex-path call.
     */
    fun applyClipOutline(outline: Outline) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        outline.setPath(clipPath)
    } else {
        @Suppress("DEPRECATION")
        outline.setConvexPath(clipPath)
    }

    private fun updateCurve() {
        // The radius is that of the circle through (0, h - curveHeight), (w/2, h) and (w, h -
        // curveHeight), found by intersecting the perpendicular bisectors of two chords. Example:
        // w = 400 and curveHeight = 27 give ((200² + 27²) / 54) ≈ 754.
        val circleCenter = PointF(0f, (height - curveHeight))
        run {
            val controlPoint = PointF(width / 2f, height.toFloat())
            val circleEdge = PointF(width.toFloat(), (height - curveHeight))
            // Intersect the perpendicular bisectors of both chords
            val normal1 = PointF(controlPoint.y - circleCenter.y, circleCenter.x - controlPoint.x)
            val normal2 = PointF(circleEdge.y - circleCenter.y, circleCenter.x - circleEdge.x)
            val cross = normal2.x * normal1.y - normal2.y * normal1.x
            val middle1 = PointF(
                (circleCenter.x + controlPoint.x) / 2f,
                (circleCenter.y + controlPoint.y) / 2f
            )
            val middle2 = PointF(
                (circleCenter.x + circleEdge.x) / 2f,
                (circleCenter.y + circleEdge.y) / 2f
            )
            val scale = (normal1.x * (middle2.y - middle1.y) - (middle2.x - middle1.x) * normal1.y) / cross
            val intersection = PointF(normal2.x * scale + middle2.x, scale * normal2.y + middle2.y)
            // Measured from the first point, so hypot is the distance from the circle's centre to
            // a point on it.
            intersection.offset(-circleCenter.x, -circleCenter.y)
            radius = hypot(intersection.x, intersection.y)
        }

        updatePath()
    }

    fun updatePath() {
        clipPath.reset()

        // The empty rect at the bottom centre is grown to 2r wide and 2r(1 - f) tall, then moved
        // up by half its height so its bottom touches the view's bottom. Example: r = 754 and f =
        // 0.5 give height 754 with its centre at h - 377.
        ovalBounds.setEmpty()
        ovalBounds.offset(width / 2f, height.toFloat())
        ovalBounds.inset(
            -radius,
            (1f - collapseFraction) * -radius
        )

        ovalBounds.offset(0f, -ovalBounds.height() / 2f)

        // The layout preview draws only the oval, shifted by the view's position.
        if (isInEditMode) {
            ovalBounds.offset(left.toFloat(), top.toFloat())
            clipPath.addOval(ovalBounds, Path.Direction.CW)
            return
        }

        ovalPath.reset()
        ovalPath.addOval(ovalBounds, Path.Direction.CW)

        // A rectangle from the top down to the oval's centre (clamped at 0), joined with the oval,
        // gives a flat top with a rounded bottom.
        clipPath.addRect(
            0f,
            0f,
            width.toFloat(),
            if (ovalBounds.centerY() < 0) 0f else ovalBounds.centerY(),
            Path.Direction.CW
        )

        if (!ovalBounds.isEmpty) clipPath.op(
            ovalPath,
            Path.Op.UNION
        )

        rectPath.reset()
        rectPath.addRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            Path.Direction.CW
        )

        // Intersecting with the view bounds trims the oval's sides, which are wider than the view.
        clipPath.op(
            rectPath,
            Path.Op.INTERSECT
        )

        clipPath.offset(
            left.toFloat(),
            top.toFloat()
        )
    }

    override fun getSuggestedMinimumHeight(): Int {
        val calculatedHeight = super.getSuggestedMinimumHeight().coerceAtLeast(
            paddingTop + headerHeight + paddingBottom
        )
        return calculatedHeight
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An AppBarLayout is found only when it is the grandparent through a
        // CollapsingToolbarLayout.
        appBarLayout = parent.asCollapsingToolbarLayout?.parent.asAppBarLayout
        appBarLayout?.addOnOffsetChangedListener(offsetListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        appBarLayout?.removeOnOffsetChangedListener(offsetListener)
        appBarLayout = null

        // After detach the particles stay gone until a new drawable is assigned.
        drawable?.jumpToCurrentState()
        drawable?.callback = null
        drawable = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The fill is drawn unclipped; only the drawable is clipped, and finally restores the
        // canvas even if drawing throws.
        canvas.drawPath(clipPath, fillPaint)

        drawable?.let { drawable ->
            val saveCount = canvas.save()
            canvas.clipPath(clipPath)
            return@let try {
                drawable.draw(canvas)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius depends on both width and height, so any size change rebuilds the curve and
        // path.
        updateCurve()
        drawable?.setBounds(0, 0, w, h)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who === drawable || super.verifyDrawable(who)
    }

    companion object {

        @ColorInt
        const val DEFAULT_VALUE = 0
    }
}
