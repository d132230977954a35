/*
 * Animates an endlessly scrolling grid of faded thumbnails under the layout's children. A
 * Choreographer frame callback advances scrollOffset by elapsed frame time and invalidates the
 * view. onDraw turns that offset into a starting row and a partial-row shift, then tiles the
 * drawables row by row. Attaching, detaching and visibility changes all go through
 * updateAnimationState. It runs the callback only while the view is both attached and visible, and
 * loads the drawables on first start. The offset is saved and restored through ParcelableState.
 */
package com.quaranix.postit.feature.library

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Choreographer
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import androidx.core.graphics.withTranslation
import app.library.ParcelableState
import com.quaranix.postit.R
import java.time.Duration
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws rows of faded board thumbnails, shifted by the current scroll offset.
 */
class ScrollingBoardsView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the thumbnails.
        setWillNotDraw(false)

    }

    private val spacingX =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics)
    private val spacingY =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
    private val thumbnailWidth = resources.getDimensionPixelSize(R.dimen.board_thumbnail_width)
    private val thumbnailHeight = resources.getDimensionPixelSize(R.dimen.board_thumbnail_height)
    private var scrollOffset = 0f
    /**
     * Long.MIN_VALUE means no frame has been seen since the animation last started, so the first
     * frame adds no movement.
     */
    private var lastFrameTime: Long = Long.MIN_VALUE
    private var drawables: Array<Drawable>? = null

    private val frameCallback: Choreographer.FrameCallback =
            Choreographer.FrameCallback { frameTimeNanos: Long ->
                val delta = if (lastFrameTime != Long.MIN_VALUE) {
                    frameTimeNanos - lastFrameTime
                } else {
                    0
                }

                // Nanoseconds are truncated to whole milliseconds, then scaled by 0.02 px per ms.
                // A 16.7 ms frame counts as 16 ms and moves 0.32 px, about 20 px per second.
                scrollOffset += Duration.ofNanos(delta).toMillis() * 0.02f
                lastFrameTime = frameTimeNanos

                invalidate()

                // Re-posts directly while animating, so the last frame time carries over to the
                // next frame.
                if (animating) {
                    Choreographer.getInstance().postFrameCallback(frameCallback)
                }
            }

    /**
     * A plain var: setting it does not invalidate the view, so it takes effect on the next draw.
     */
    var columnCount = 3

    /**
     * Children still receive the insets through super, but the incoming insets are returned
     * unchanged whatever the children consumed.
     */
    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        super.dispatchApplyWindowInsets(insets)
        return insets
    }

    private var animating = false
    private var visible = false

    private fun updateAnimationState() {
        if (isAttachedToWindow && visible) {
            if (!animating) {
                // Resetting this keeps the time spent paused from turning into one large jump on
                // the first resumed frame.
                lastFrameTime = Long.MIN_VALUE

                if (drawables == null) {
                    drawables = intArrayOf(
                            R.drawable.dummy_thumbnail_1,
                            R.drawable.dummy_thumbnail_2,
                            R.drawable.dummy_thumbnail_3,
                            R.drawable.dummy_thumbnail_4,
                            R.drawable.dummy_thumbnail_5,
                            R.drawable.dummy_thumbnail_6,
                            R.drawable.dummy_thumbnail_7,
                            R.drawable.dummy_thumbnail_8,
                            R.drawable.dummy_thumbnail_9,
                            R.drawable.dummy_thumbnail_10,
                            R.drawable.dummy_thumbnail_11,
                            R.drawable.dummy_thumbnail_12,
                            R.drawable.dummy_thumbnail_13,
                            R.drawable.dummy_thumbnail_14,
                            R.drawable.dummy_thumbnail_15,
                            R.drawable.dummy_thumbnail_16,
                            R.drawable.dummy_thumbnail_17
                    )
                            .map { ContextCompat.getDrawable(context, it)!! }
                            .toTypedArray()
                            .also {
                                // Bounds are centred on the origin, so a drawable drawn after
                                // translating to a cell centre sits centred there, and scaling
                                // keeps it centred.
                                it.forEach { d ->
                                    d.setBounds(
                                            -d.intrinsicWidth / 2, -d.intrinsicHeight / 2,
                                            -d.intrinsicWidth / 2 + d.intrinsicWidth,
                                            -d.intrinsicHeight / 2 + d.intrinsicHeight
                                    )

                                    // 255 * 0.3 = 76.5, which rounds to 77.
                                    d.alpha = (255 * 0.3f).roundToInt()
                                }
                            }
                }

                // In the layout editor no callback is posted, so previews show a still grid even
                // though animating becomes true.
                if (isInEditMode.not()) {
                    Choreographer.getInstance().postFrameCallback(frameCallback)
                }

                animating = true
            }
        } else if (animating) {
            // Removing the callback ends the self-reposting chain, which only re-posts while
            // animating is true.
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            animating = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAnimationState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        updateAnimationState()
    }

    @SuppressLint("CanvasSize")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val drawable = drawables ?: return
        val rowHeight = thumbnailHeight + spacingY
        // The first row starts partly above the top edge, depending on the scroll offset.
        val firstRowIndex = (scrollOffset / rowHeight).toInt()
        // With rowHeight 100 and scrollOffset 250, firstRowIndex is 2 and firstRowTop is (2 - 2.5)
        // * 100 = -50. Drawing starts half a row above the top edge, and index begins at 2 *
        // columnCount.
        val firstRowTop = firstRowIndex.minus(scrollOffset / rowHeight) * rowHeight
        var index = firstRowIndex * columnCount

        canvas.withSave {
            translate(0f, firstRowTop)

            val columnWidth = canvas.width.toFloat() / columnCount
            var top = firstRowTop

            // Rows are drawn until one would start at or past the bottom edge, so the last row may
            // be cut off.
            while (top < canvas.height) {
                for (i in 0 until columnCount) {
                    // The index wraps through the array, so each row continues the sequence where
                    // the previous one stopped. A given grid cell therefore shows the same
                    // thumbnail for any offset.
                    val d = drawable[index++ % drawable.size]
                    // Fits the drawable into the thumbnail size without distortion. A 200×100
                    // drawable into a 100×100 thumbnail gives min(0.5, 1) = 0.5.
                    val scale =
                            min(
                                    thumbnailWidth.toFloat() / d.bounds.width(),
                                    thumbnailHeight.toFloat() / d.bounds.height()
                            )

                    // The y shift is relative to the current row's top, which the outer translate
                    // already holds.
                    canvas.withTranslation((i + 0.5f) * columnWidth, thumbnailHeight / 2f) {
                        scale(scale, scale)
                        d.draw(this)
                    }
                }

                translate(0f, rowHeight)
                top += rowHeight
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // Only scrollOffset is saved; it is stored in the progress field.
        return ParcelableState(scrollOffset, super.onSaveInstanceState())
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val parcelableState = state as? ParcelableState
        // A state of any other type fails here with IllegalArgumentException.
        require(parcelableState != null)
        super.onRestoreInstanceState(parcelableState.superState)
        scrollOffset = parcelableState.progress
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        visible = isVisible
        updateAnimationState()
    }
}
