/*
 * Lays out three children (header, texts and buttons) in a column inside the padding, with buttons
 * pinned to the bottom and the header dropped when too little room is left for it. addView stores
 * each child in a field by its id, and onFinishInflate checks that all three were found, so
 * onMeasure and onLayout can use them directly. onMeasure gives height to the buttons first, then
 * to the texts, then to the header. It measures the children a second time with exact sizes so
 * that together they fill the padded height. onLayout then centres each child horizontally, one
 * below the other.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.R
import kotlin.math.min

internal class OcrOnboardingLayout(
    context: Context,
    attrs: AttributeSet?
) : ViewGroup(context, attrs) {

    /**
     * Set only from addView by child id and read with no checks in measure and layout, so the
     * inflated layout must hold all three ids.
     */
    private lateinit var header: View
    private lateinit var texts: View
    private lateinit var buttons: View

    override fun addView(
        child: View,
        index: Int,
        params: LayoutParams?
    ) {
        // A repeated id points the field at the later child, although both children are still
        // added.
        when (child.id) {
            R.id.header -> header = child
            R.id.texts -> texts = child
            R.id.buttons -> buttons = child
            else -> throw IllegalArgumentException("Unknown child view: $child")
        }
        super.addView(child, index, params)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Throws IllegalStateException when the inflated layout is missing any of the three
        // children.
        check(::header.isInitialized)
        check(::texts.isInitialized)
        check(::buttons.isInitialized)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // Both dimensions must be bounded because the layout always takes the full given size and
        // splits it among the children.
        require(widthMode != MeasureSpec.UNSPECIFIED)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        require(heightMode != MeasureSpec.UNSPECIFIED)

        val paddedWidth = widthSize - paddingLeft - paddingRight
        val paddedHeight = heightSize - (paddingTop + paddingBottom)

        // Buttons are measured first, capped only by the padded height, so they get the space they
        // need and the texts get whatever remains.
        buttons.measure(
            getChildWidthSpec(buttons, paddedWidth),
            MeasureSpec.makeMeasureSpec(paddedHeight, MeasureSpec.AT_MOST)
        )
        texts.measure(
            getChildWidthSpec(texts, paddedWidth),
            MeasureSpec.makeMeasureSpec(
                paddedHeight - buttons.measuredHeight,
                MeasureSpec.AT_MOST
            )
        )
        // An unbounded height lets the header report its natural height, which the half-fits test
        // below uses.
        header.measure(
            getChildWidthSpec(header, paddedWidth),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        // Hide the header when less than half of it fits
        if (paddedHeight - texts.measuredHeight - buttons.measuredHeight < header.measuredHeight / 2) {
            // Example: with a padded height of 600, texts of 300 and buttons of 200, 100 is left,
            // and a 240 header needs 120, so it is hidden. INVISIBLE at zero size keeps it in
            // layout, so the texts start at paddingTop and are stretched exactly to 400.
            header.visibility = INVISIBLE
            header.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
            )
            texts.measure(
                getChildWidthSpec(texts, paddedWidth),
                MeasureSpec.makeMeasureSpec(
                    paddedHeight - buttons.measuredHeight,
                    MeasureSpec.EXACTLY
                )
            )
        } else {
            header.visibility = VISIBLE
            // Example: with 100 left and a header of 180, half of the header is 90, which fits, so
            // the header gets exactly min(180, 100) = 100.
            val availableHeaderHeight = paddedHeight - texts.measuredHeight - buttons.measuredHeight
            header.measure(
                getChildWidthSpec(header, paddedWidth),
                MeasureSpec.makeMeasureSpec(
                    min(header.measuredHeight, availableHeaderHeight),
                    MeasureSpec.EXACTLY
                )
            )
            // Stretching the texts to the exact remainder makes header, texts and buttons together
            // fill the padded height.
            texts.measure(
                getChildWidthSpec(texts, paddedWidth),
                MeasureSpec.makeMeasureSpec(
                    paddedHeight - buttons.measuredHeight - header.measuredHeight,
                    MeasureSpec.EXACTLY
                )
            )
        }

        // The layout always reports the full spec size, even under AT_MOST.
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        // Texts start at the header's bottom edge, so the header must be laid out first. Buttons
        // are anchored to the bottom padding edge rather than below the texts.
        layoutHorizontallyCentered(header, paddingTop)
        layoutHorizontallyCentered(texts, header.bottom)
        layoutHorizontallyCentered(buttons, height - paddingBottom - buttons.measuredHeight)
    }

    private companion object {

        private fun OcrOnboardingLayout.layoutHorizontallyCentered(child: View, top: Int) {
            // Example: width 400 with no padding and a 300-wide child gives left = 200 - 150 = 50.
            val left = paddingLeft +
                ((width - paddingLeft - paddingRight) / 2) -
                child.measuredWidth / 2
            child.layout(
                left,
                top,
                left + child.measuredWidth,
                top + child.measuredHeight
            )
        }

        private fun getChildWidthSpec(
            child: View,
            parentAvailableWidth: Int
        ): Int = when (child.layoutParams.width) {
            LayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(
                parentAvailableWidth,
                MeasureSpec.EXACTLY
            )
            LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(
                parentAvailableWidth,
                MeasureSpec.AT_MOST
            )
            else -> MeasureSpec.makeMeasureSpec(
                min(child.layoutParams.width, parentAvailableWidth),
                MeasureSpec.EXACTLY
            )
        }
    }
}
