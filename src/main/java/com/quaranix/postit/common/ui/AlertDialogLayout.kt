/*
 * Lays out an alert dialog as a vertical stack built from R.layout.dialog_alert_content, using
 * views reached through binding: a header, a content panel, a custom panel, and a button panel
 * that holds a button bar, which can switch between a row and a column. onMeasure runs
 * measureStrategies in order and stops at the first one that returns true. Each strategy leaves
 * the button bar in the orientation it tried, and each ends in measureVisibleContent. If no
 * strategy fits, onMeasure runs its own fallback pass. onLayout then stacks the measured children
 * from top to bottom, adding dividers and margins.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec.AT_MOST
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import app.ui.binding3.AlertDialogBinding
import kotlin.math.max
import kotlin.math.min

/**
 * Both the measuring code and the layout code read sizes that an earlier measure call stored on
 * the children. Because of this, onLayout depends on onMeasure having run first.
 */
class AlertDialogLayout : LinearLayoutCompat {

    // Measuring attempts, tried in order until one of them fits.
    val measureStrategies: List<(Int, Int) -> Boolean> = listOf(
            { widthSpec, heightSpec ->
                binding.header.visibility != GONE &&
                        setButtonPanelVertical(binding.buttonBar, false) &&
                        measureHeader(widthSpec, heightSpec)
            },
            { widthSpec, heightSpec ->
                binding.header.visibility != GONE &&
                        setButtonPanelVertical(binding.buttonBar, true) &&
                        measureHeader(widthSpec, heightSpec)
            },
            { widthSpec, heightSpec ->
                setButtonPanelVertical(binding.buttonBar, false) &&
                        measureAllChildren(widthSpec, heightSpec)
            },
            { widthSpec, heightSpec ->
                setButtonPanelVertical(binding.buttonBar, true) &&
                        measureAllChildren(widthSpec, heightSpec)
            })

    val binding: AlertDialogBinding

    /**
     * Inflating with this as the root adds the layout's views as children of this view, and bind
     * then finds them among those children.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, this)
        binding = AlertDialogBinding.bind(this)

        gravity = Gravity.START or Gravity.TOP
        orientation = VERTICAL
        // The bar starts as a column. Any switch to a row made later by measuring reverses the
        // order of the buttons.
        setButtonPanelVertical(buttonBar = binding.buttonBar, vertical = true)
    }

    /**
     * Index 0 checks the beginning flag, and childCount (one past the last child) checks the end
     * flag. For a middle index, the divider is drawn only if some earlier child is not GONE. For
     * example, with children [A gone, B], asking for index 1 returns false, so no divider is drawn
     * above B.
     */
    override fun hasDividerBeforeChildAt(childIndex: Int): Boolean {
        val visible = showDividers
        return when (childIndex) {
            0 -> (visible and SHOW_DIVIDER_BEGINNING) != 0
            childCount -> (visible and SHOW_DIVIDER_END) != 0
            else -> {
                if ((visible and SHOW_DIVIDER_MIDDLE) != 0) {
                    for (i in childIndex - 1 downTo 0) {
                        if (getChildAt(i).visibility != GONE) {
                            return true
                        }
                    }
                }
                false
            }
        }
    }

    /**
     * Returns whichever of the two panels is not GONE, or null when both are GONE. If both are
     * showing, it throws an IllegalStateException.
     */
    val visibleContentPanel : FrameLayout?
        get() = with(binding) {
            when {
                contentPanel.visibility != GONE -> if (customPanel.visibility != GONE) {
                    error("Custom and content cannot be visible at the same time")
                } else {
                    contentPanel
                }
                customPanel.visibility != GONE -> customPanel
                else -> null
            }
        }

    /**
     * Returns false when no panel is visible, so every strategy then fails and onMeasure falls
     * back to its own pass.
     */
    fun measureVisibleContent(heightMeasureSpec: Int): Boolean {
        val content = visibleContentPanel ?: return false
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        // This sums the heights stored by the latest measure call, including the content panel's
        // own height. Padding and margins are not included.
        val childHeight = (0 until childCount)
                .map(::getChildAt)
                .filter { it.visibility != GONE }
                .sumBy(View::getMeasuredHeight)
        // With an UNSPECIFIED height, any total is accepted and nothing is stretched.
        if (mode != UNSPECIFIED) {
            val maxContentHeight = MeasureSpec.getSize(heightMeasureSpec)
            if (childHeight > maxContentHeight) {
                return false
            }
            // Only an EXACTLY height stretches the content panel. AT_MOST only checks that the
            // total fits.
            if (mode != AT_MOST) {
                // For example, a size of 1000 with padding 24 and 24 and a child sum of 600 leaves
                // 352. A 200-pixel content panel is then measured at exactly 552.
                val remaining = maxContentHeight - paddingTop - paddingBottom - childHeight
                if (remaining > 0) {
                    val width = MeasureSpec.makeMeasureSpec(content.measuredWidth, EXACTLY)
                    val height = MeasureSpec.makeMeasureSpec(content.measuredHeight + remaining, EXACTLY)
                    content.measure(width, height)
                    if (content.measuredState and MEASURED_STATE_TOO_SMALL != 0) {
                        // Not enough room to expand the content panel.
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * This first measures the header at its natural size. It then measures the other visible
     * children at the header's width and gives the header whatever height is left. If the header's
     * state is GONE, check throws an IllegalStateException.
     */
    fun measureHeader(widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean = with(binding) {
        check(header.visibility != GONE)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // An UNSPECIFIED spec in both directions gives the header's natural size, which the steps
        // below then fit into the parent's limits.
        header.measure(MeasureSpec.makeMeasureSpec(0, UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, UNSPECIFIED))
        var width = header.measuredWidth
        var height = header.measuredHeight
        // A zero size is replaced by whatever ResourceUtils.dpToPx returns for 280 (width) or 140
        // (height).
        if (width == 0) {
            width = ResourceUtils.dpToPx(resources, 280.0f)
        }
        if (height == 0) {
            height = ResourceUtils.dpToPx(resources, 140.0f)
        }
        // AT_MOST caps the natural width, for example 900 with a limit of 720 gives 720. EXACTLY
        // takes the given size whatever the header wants. UNSPECIFIED keeps the natural width.
        val widthSize = when (MeasureSpec.getMode(widthMeasureSpec)) {
            AT_MOST -> {
                val atMostWidth = MeasureSpec.getSize(widthMeasureSpec)
                if (width > atMostWidth) {
                    atMostWidth
                } else {
                    width
                }
            }
            UNSPECIFIED -> {
                width
            }
            EXACTLY -> {
                MeasureSpec.getSize(widthMeasureSpec)
            }
            else -> {
                throw AssertionError()
            }
        }
        // An exact height becomes an upper bound, so the other children can come out shorter than
        // the whole dialog.
        val nonHeaderHeightSpec = when (heightMode) {
            EXACTLY -> MeasureSpec.makeMeasureSpec(heightSize, AT_MOST)
            else -> heightMeasureSpec
        }
        // Each child is measured as it is summed. If one reports that it is too small, the whole
        // strategy returns false right away.
        val totalHeight = (0 until childCount)
                .map(::getChildAt)
                .filter { it.visibility != GONE && it != header }
                .sumBy {
                    it.measure(MeasureSpec.makeMeasureSpec(widthSize, EXACTLY), nonHeaderHeightSpec)
                    if (it.measuredState and MEASURED_STATE_TOO_SMALL != 0) {
                        return false
                    }
                    it.measuredHeight
                }
        val remainingHeight = when (heightMode) {
            UNSPECIFIED -> Int.MAX_VALUE
            else -> heightSize - totalHeight
        }
        // The header must get at least half of its wanted height. For example, with a wanted
        // height of 400 and a size of 1200, other children totaling 900 leave 300, which passes
        // and gives the header 300. A total of 1050 leaves 150, which fails.
        if (remainingHeight < height / 2) {
            return false
        }
        header.measure(MeasureSpec.makeMeasureSpec(widthSize, EXACTLY),
                MeasureSpec.makeMeasureSpec(min(height, remainingHeight), EXACTLY))
        return measureVisibleContent(heightMeasureSpec)
    }

    /**
     * This lays out the dialog with the header collapsed: the header is measured at zero height
     * and every other visible child gets the full inner width.
     */
    fun measureAllChildren(widthMeasureSpec: Int, heightMeasureSpec: Int): Boolean = with(binding) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Padding is taken from the width only when a size is given. An UNSPECIFIED spec is passed
        // on unchanged.
        val childWidthSpec = when (widthMode) {
            UNSPECIFIED -> widthMeasureSpec
            else -> MeasureSpec.makeMeasureSpec(widthSize - paddingLeft - paddingRight, EXACTLY)
        }
        val childHeightSpec = when (heightMode) {
            EXACTLY -> MeasureSpec.makeMeasureSpec(heightSize - paddingTop - paddingBottom, AT_MOST)
            else -> heightMeasureSpec
        }

        (0 until childCount)
                .map(::getChildAt)
                .filter { it.visibility != GONE }
                .forEach {
                    if (it == header) {
                        // The header is measured at exactly zero height, so it takes no vertical
                        // room in this strategy and is never checked for being too small.
                        it.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, EXACTLY))
                    } else {
                        it.measure(childWidthSpec, childHeightSpec)
                        if (it.measuredState and MEASURED_STATE_TOO_SMALL != 0) {
                            // Not enough room.
                            return false
                        }
                    }
                }
        return measureVisibleContent(heightMeasureSpec)
    }

    /**
     * This places the children the way a vertical LinearLayout does, using the heights stored by
     * onMeasure instead of measuring again.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingLeft = paddingLeft
        val width = r - l
        val childRight = width - paddingRight
        val childWidth = width - paddingLeft - paddingRight

        val totalLength = measuredHeight
        val gravity = gravity
        val majorGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
        val minorGravity = gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        // The block is centered or pushed down using this view's own measured height. For example,
        // with a height of 1000, a measured height of 600 and paddingTop 16, a centered block
        // starts at 216.
        var childTop = when (majorGravity) {
            Gravity.CENTER_VERTICAL ->
                (b - t - totalLength) / 2 + paddingTop
            Gravity.BOTTOM ->
                b - t - totalLength + paddingTop
            else ->
                paddingTop
        }
        val dividerHeight = dividerDrawable?.intrinsicHeight ?: 0
        (0 until childCount)
                .map { it to getChildAt(it) }
                .filter { (_, child) -> child != null && child.visibility != GONE }
                .forEach { (i, child) ->
                    val childWidth1 = child.measuredWidth
                    val childHeight = child.measuredHeight
                    val lp = child.layoutParams as LinearLayoutCompat.LayoutParams
                    var gravity1 = lp.gravity
                    // A negative gravity means the child set no gravity of its own, so this view's
                    // horizontal gravity is used instead.
                    if (gravity1 < 0) {
                        gravity1 = minorGravity
                    }
                    val layoutDirection = ViewCompat.getLayoutDirection(this)
                    // START and END are resolved against the layout direction, so START in a
                    // right-to-left layout takes the RIGHT branch.
                    val childLeft = when (Gravity.getAbsoluteGravity(gravity1, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
                        Gravity.CENTER_HORIZONTAL ->
                            (paddingLeft + (childWidth - childWidth1) / 2 + lp.leftMargin - lp.rightMargin)
                        Gravity.RIGHT ->
                            (childRight - childWidth1 - lp.rightMargin)
                        else ->
                            paddingLeft + lp.leftMargin
                    }
                    // The divider space added here matches where hasDividerBeforeChildAt says a
                    // divider is drawn, so children do not overlap the dividers.
                    if (hasDividerBeforeChildAt(i)) {
                        childTop += dividerHeight
                    }
                    childTop += lp.topMargin
                    child.layout(childLeft, childTop, childLeft + childWidth1, childTop + childHeight)
                    childTop += childHeight + lp.bottomMargin
                }
    }

    /**
     * If a strategy succeeds, its measurements are kept and only the final size is computed here.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // none stops at the first strategy that returns true, so later strategies never run after
        // a success.
        if (measureStrategies.none { it(widthMeasureSpec, heightMeasureSpec) }) {
            val widthMode1 = MeasureSpec.getMode(widthMeasureSpec)
            val widthSize1 = MeasureSpec.getSize(widthMeasureSpec)
            val heightMode1 = MeasureSpec.getMode(heightMeasureSpec)
            val heightSize1 = MeasureSpec.getSize(heightMeasureSpec)
            val childWidthSpec = when (widthMode1) {
                UNSPECIFIED -> widthMeasureSpec
                else -> MeasureSpec.makeMeasureSpec(widthSize1 - paddingLeft - paddingRight, EXACTLY)
            }
            val childHeightSpec = when (heightMode1) {
                EXACTLY -> MeasureSpec.makeMeasureSpec(heightSize1 - paddingTop - paddingBottom, AT_MOST)
                else -> heightMeasureSpec
            }

            binding.apply {
                val buttonBar = this.buttonBar
                val buttonPanel = this.buttonPanel
                // Try laying out buttons horizontally first.
                setButtonPanelVertical(buttonBar, false)
                buttonPanel.measure(childWidthSpec, childHeightSpec)
                // The bar counts as too wide if the panel reports that it is too small, or if any
                // button's current right edge reaches past the bar's inner width.
                var tooWide = (buttonPanel.measuredWidthAndState and MEASURED_STATE_TOO_SMALL) != 0
                if (!tooWide) {
                    (0 until buttonBar.childCount)
                            .map { buttonBar.getChildAt(it) }
                            .forEach {
                                if (it.right > buttonBar.measuredWidth - buttonBar.paddingRight) {
                                    tooWide = true
                                    return@forEach
                                }
                            }
                }
                if (tooWide) {
                    setButtonPanelVertical(buttonBar, true)
                    buttonPanel.measure(childWidthSpec, childHeightSpec)
                }

                // Measure all views except the content and custom panels, then give the rest to the visible one.
                val used = (0 until childCount)
                        .map { it to getChildAt(it) }
                        .filter { (_, it) -> it.visibility != GONE }
                        .sumBy { (_, it) ->
                            if (it == header) {
                                // The header is collapsed to zero height in the fallback as well.
                                it.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, EXACTLY))
                            } else if (it != contentPanel && it != customPanel) {
                                // The button panel was already measured above.
                                if (it != buttonPanel) {
                                    it.measure(childWidthSpec, childHeightSpec)
                                }
                            } else {
                                // The content and custom panels add nothing to the used height.
                                // They are measured afterwards, against the height that is left.
                                return@sumBy 0
                            }
                            it.measuredHeight
                        }
                // A negative remainder becomes 0, so the content panel is measured at zero height
                // instead of getting an invalid spec.
                visibleContentPanel?.let { content ->
                    val localHeightSpec = when (heightMode1) {
                        EXACTLY -> {
                            val maxHeight = heightSize1 - paddingTop - paddingBottom - used
                            MeasureSpec.makeMeasureSpec(if (maxHeight < 0) 0 else maxHeight, EXACTLY)
                        }
                        AT_MOST -> {
                            val maxHeight = heightSize1 - paddingTop - paddingBottom - used
                            MeasureSpec.makeMeasureSpec(if (maxHeight < 0) 0 else maxHeight, AT_MOST)
                        }
                        UNSPECIFIED -> {
                            heightMeasureSpec
                        }
                        else -> throw AssertionError()
                    }
                    content.measure(childWidthSpec, localHeightSpec)
                }
            }
        }
        // Without an exact width, the width becomes the widest visible child plus horizontal
        // padding.
        if (widthMode != EXACTLY) {
            widthSize = (0 until childCount)
                    .map { getChildAt(it) }
                    .filter { it.visibility != GONE }
                    .fold(0) { value, it -> max(value, it.measuredWidth) }
                    .let { it + paddingLeft + paddingRight }
        }
        // Without an exact height, the height becomes the sum of the visible children's heights
        // plus vertical padding. Margins and dividers are not counted.
        if (heightMode != EXACTLY) {
            heightSize = (0 until childCount)
                    .map { getChildAt(it) }
                    .filter { it.visibility != GONE }
                    .fold(0) { value, it -> value + it.measuredHeight }
                    .let { it + paddingTop + paddingBottom }
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    companion object {
        /**
         * Returns true when the bar is now in the requested orientation. If no change is needed,
         * it returns at once and changes nothing.
         */
        fun setButtonPanelVertical(buttonBar: LinearLayout, vertical: Boolean): Boolean {
            if (vertical == (buttonBar.orientation == VERTICAL)) {
                return true
            }

            // A row is refused when fewer than two visible buttons remain after leaving out the
            // spacer, because a single button gains nothing from being laid out as a row.
            if (!vertical) {
                val realChildren = (0 until buttonBar.childCount)
                        .map { buttonBar.getChildAt(it) }
                        .count {
                            it.visibility != GONE && it.id != R.id.spacer
                        }
                if (realChildren < 2) {
                    return false
                }
            }

            buttonBar.orientation = if (vertical) VERTICAL else HORIZONTAL
            buttonBar.gravity = if (vertical) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.BOTTOM
            // In a row, the spacer is INVISIBLE, so it still takes room between the buttons. In a
            // column, it is GONE and takes no room.
            buttonBar.findViewById<View>(R.id.spacer)?.let { spacer ->
                spacer.visibility = if (vertical) GONE else View.INVISIBLE
            }
            // Moving each child from the second-to-last down to the first to the end reverses the
            // order. For example, [A,B,C] becomes [A,C,B] and then [C,B,A]. This happens only on a
            // real switch, so switching back restores the original order.
            for (i in buttonBar.childCount - 2 downTo 0) {
                buttonBar.bringChildToFront(buttonBar.getChildAt(i))
            }
            return true
        }
    }
}
