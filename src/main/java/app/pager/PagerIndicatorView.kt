/*
 * Shows one circular dot per page in a centred row, sizing and colouring each dot by its distance
 * from the pager position. rebuildDots recreates the dots, measuring and onLayout size and place
 * them from dotRadius, dotScale and dotSpacing, and updateDotStates restyles them. This view must
 * be a ViewPager2Indicator and its dots PagerIndicatorDrawables, since updateDotStates casts both.
 */
package app.pager

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.melsanor.apputils.appcompat.ui.DrawableContainerView
import com.melsanor.apputils.appcompat.ui.pagerindicator.ViewPager2Indicator
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import mathutil.MathUtil
import styleable.PagerIndicatorStyleable
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

abstract class PagerIndicatorView(context: Context, attrs: AttributeSet?) :
    DrawableContainerView(context, attrs, 8) {

    private val clipBounds = Rect()
    private val drawableFactory = DotDrawableFactory

    protected abstract val dotCount: Int
    private var dotRadius = 0
    private var dotSpacing = 0
    private var dotScale = 0f
    private var enabledColor = 0
    private var selectedColor = 0

    /**
     * Replaces all dots with dotCount new ones; each has this view as callback, and the layout
     * request lets onLayout give them bounds.
     */
    protected fun rebuildDots() {
        val d = drawableSet
        for (drawable in d.drawables.toList()) {
            d.remove(drawable)
        }
        val dotCount = dotCount
        var i = 0
        while (i < dotCount) {
            val dot = drawableFactory.newLayer()
            dot.callback = this
            dot.colorFilter = null
            d.add(dot, true)
            i++
        }
        requestLayout()
    }

    /**
     * Unselected dots take the enabled-state colour and the current dot the enabled-and-selected
     * colour, each falling back to the default colour.
     */
    fun setDotColors(colors: ColorStateList) {
        enabledColor = colors.getColorForState(Companion.ENABLED_STATE_SET, colors.defaultColor)
        selectedColor = colors.getColorForState(Companion.SELECTED_STATE_SET, colors.defaultColor)
        updateDotStates()
        invalidate()
    }

    init {
        setWillNotDraw(false)
        // Defaults for values the style leaves out: dotRadius from ResourceUtils.dpToPx of 5,
        // scale 1.8, spacing twice dotRadius, dots white (-1 is opaque white).
        dotRadius = ResourceUtils.dpToPx(resources, 5f)
        requestLayout()
        dotScale = 1.8f
        requestLayout()
        dotSpacing = dotRadius * 2
        requestLayout()
        setDotColors(ColorStateList.valueOf(-1))
        val a = context.obtainStyledAttributes(
            attrs,
            PagerIndicatorStyleable.ATTRS,
            R.attr.bonPagerIndicatorStyle,
            R.style.Widget_AppUtils_PagerIndicator
        )
        // Index 0 is tried as a colour-list resource first; without one it is read as a plain
        // colour, red in the layout editor and white otherwise.
        val colorsRes = a.getResourceId(0, 0)
        setDotColors(
            if (colorsRes == 0) {
                ColorStateList.valueOf(a.getColor(0, if (isInEditMode) Color.RED else -1))
            } else {
                c5_2.getColorStateList(context, colorsRes)
            }
        )
        dotRadius = a.getDimensionPixelSize(1, dotRadius)
        requestLayout()
        dotScale = a.getFloat(3, dotScale)
        requestLayout()
        dotSpacing = a.getDimensionPixelOffset(2, dotSpacing)
        requestLayout()
        a.recycle()
    }

    /**
     * EXACTLY keeps the given size, AT_MOST caps the dot-row minimum at it, UNSPECIFIED uses the
     * minimum.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        when (widthMode) {
            View.MeasureSpec.AT_MOST -> width = min(width, suggestedMinimumWidth)
            View.MeasureSpec.UNSPECIFIED -> width = suggestedMinimumWidth
        }
        when (heightMode) {
            View.MeasureSpec.AT_MOST -> height = min(height, suggestedMinimumHeight)
            View.MeasureSpec.UNSPECIFIED -> height = suggestedMinimumHeight
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Each scaled dot is dotRadius*dotScale px wide: 3 dots, dotRadius 10, scale 1.8, spacing 20
     * and no padding need ceil(54 + 40) = 94 px.
     */
    override fun getSuggestedMinimumWidth(): Int {
        val padding = paddingLeft + paddingRight
        var suggestedMinimumWidth = super.getSuggestedMinimumWidth()
        val dotCount = dotCount
        if (dotCount > 0) {
            suggestedMinimumWidth = max(
                ceil(dotScale * dotRadius * dotCount + (dotCount - 1) * dotSpacing + padding).toInt(),
                suggestedMinimumWidth
            )
        }
        return suggestedMinimumWidth
    }

    override fun getSuggestedMinimumHeight() =
        max(ceil(dotRadius * dotScale + paddingTop + paddingBottom).toInt(), super.getSuggestedMinimumHeight())

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val d = drawableSet
        val dotCount = d.drawables.size
        val centerY = height / 2
        // Half a scaled dot, rounded down: dotRadius 10 at scale 1.8 gives 9.
        val dotRadius = floor(dotRadius * dotScale / 2f).toInt()
        val dw = width - paddingLeft - paddingRight
        val dh = dotCount * dotRadius * 2 + dotSpacing * (dotCount - 1)
        // Centre of the first dot, chosen so the row is centred: 3 dots in a 200 px view without
        // padding give (200 - 94 + 18) / 2 = 62, so centres at 62, 100 and 138.
        val startX = ((dw - dh + dotRadius * 2) / 2f).roundToInt()
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        // In right-to-left layout the first dot is measured from the right edge and later dots
        // step leftwards.
        val distance = (dotRadius * 2 + dotSpacing) * if (rtl) -1 else 1
        var x = if (rtl) width - paddingRight - startX else paddingLeft + startX
        for (s in d.drawables) {
            clipBounds.setEmpty()
            // A zero-size rect at the dot centre grown by the radius on every side gives a square
            // twice the radius wide.
            clipBounds.offsetTo(x, centerY)
            clipBounds.inset(-dotRadius, -dotRadius)
            s.setBounds(clipBounds)
            x += distance
        }
        updateDotStates()
    }

    /**
     * Accepting the dots here lets their invalidateSelf calls redraw this view.
     */
    override fun verifyDrawable(drawable: Drawable) =
        super.verifyDrawable(drawable) || drawableSet.drawables.contains(drawable)

    private fun updateDotStates() {
        for ((index, drawable) in drawableSet.drawables.withIndex()) {
            // Distance in pages from the position, fractional while scrolling; capped at 1, so 0
            // is the current dot and 1 any dot a page or more away.
            val selectedOffset = abs((this as ViewPager2Indicator).position - index)
            val fraction = min(selectedOffset, 1f)
            val s = drawable as PagerIndicatorDrawable
            // Shrinks from full scaled size to unscaled: at scale 1.8 the current dot gets 1 and a
            // far dot 1/1.8, about 0.56.
            val fractionPx = MathUtil.lerp(dotScale, 1f, fraction) / dotScale
            if (fractionPx != s.radiusFraction) {
                s.radiusFraction = fractionPx
                s.invalidateSelf()
            }
            // Blend each ARGB channel from the selected color towards the enabled color
            val startA = selectedColor shr 24 and 0xff
            val startR = selectedColor shr 16 and 0xff
            val startG = selectedColor shr 8 and 0xff
            val startB = selectedColor and 0xff
            // Halfway from alpha 255 to 128 gives 255 + (-63.5 truncated to -63) = 192.
            val solidColor = ((startA + (((enabledColor shr 24 and 0xff) - startA) * fraction).toInt()) shl 24) or
                ((startR + (((enabledColor shr 16 and 0xff) - startR) * fraction).toInt()) shl 16) or
                ((startG + (((enabledColor shr 8 and 0xff) - startG) * fraction).toInt()) shl 8) or
                (startB + (fraction * ((enabledColor and 0xff) - startB)).toInt())
            if (solidColor != s.color) {
                s.color = solidColor
                s.paint.color = solidColor
                s.invalidateSelf()
            }
        }
    }

    companion object {
        val ENABLED_STATE_SET = intArrayOf(android.R.attr.state_enabled)
        val SELECTED_STATE_SET = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected)
    }

}
