/*
 * A 48 dp round handle view for a group. It draws a filled and stroked circle, sets a double-arrow
 * pointer icon from pointerType, and excludes its bounds from system gestures while active.
 * showHandle and hideHandle flip active and drive the host's rotation animator, while the setAlpha
 * override keeps the view visible until it is both inactive and fully transparent.
 */
package app.board4

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import app.board.layout.Direction
import app.content.ParcelableUuid2
import app.ui2.StatefulHostView
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import androidx.core.view.ViewCompat
import kotlin.NoWhenBranchMatchedException

/**
 * Round drag handle of a group. Its pointer icon follows [pointerType]; while shown, its bounds are
 * excluded from system gestures.
 */
class GroupNameItem(
    context: Context,
    val uuid: ParcelableUuid2,
    pointerType: Direction,
) : StatefulHostView(context) {
    /**
     * While true the handle counts as shown: it stays visible at zero alpha and its bounds are
     * gesture-excluded.
     */
    var active = false

    /** The handle's animated frame in the board (its view edges). */
    val touchHelper = NoteBounds(this, ViewFloatProperty.PROPERTY_7, ViewFloatProperty.PROPERTY_9, ViewFloatProperty.PROPERTY_8, ViewFloatProperty.PROPERTY_6)

    /**
     * The drawn circle radius is (radius - strokeWidth) / 2. At density 2 that is (36 - 4) / 2 =
     * 16 px.
     */
    private val radius = ResourceUtils.dpToPx(resources, 18f)
    private val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = context.getColor(R.color.board_dragHandle_fill)
    }
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = this@GroupNameItem.strokeWidth
        this.color = context.getColor(R.color.board_dragHandle_stroke)
    }
    /**
     * One rect list is reused on every draw instead of allocating a new list each frame.
     */
    private val exclusionRects = listOf(Rect())

    var pointerType: Direction = pointerType
        set(value) {
            // Only a real change replaces the pointer icon.
            if (value != field) {
                field = value
                updatePointerIcon()
            }
        }

    init {
        layoutParams = ViewGroup.LayoutParams(ResourceUtils.dpToPx(resources, 48f), ResourceUtils.dpToPx(resources, 48f))
        // Starting invisible keeps the handle from taking touches until showHandle runs.
        visibility = View.INVISIBLE
        updatePointerIcon()
    }

    fun showHandle() {
        if (!active) {
            active = true

            // Alpha resets to 0 only when the view was not visible, so reshowing a handle that is
            // still fading continues from its current alpha.
            if (visibility != View.VISIBLE) {
                alpha = 0f
            }
            visibility = View.VISIBLE
            getHost().getRotationAnimator().animateTo(1f)
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // The animated frame jumps too, so a state jump leaves no bounds animation running.
        touchHelper.jumpToCurrentState()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val radius = (radius - strokeWidth) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, radius, strokePaint)

        // Exclusion rects are refreshed on each draw, covering the whole view while active and
        // cleared otherwise, and are set only on API 29 and up.
        if (active) {
            exclusionRects[0].set(0, 0, width, height)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ViewCompat.setSystemGestureExclusionRects(this, exclusionRects)
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ViewCompat.setSystemGestureExclusionRects(this, emptyList())
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)

        // while still animating, we must be visible. When we are completely hidden, don't receive touch events anymore
        val newVisibility = if (alpha <= 0f && !active) {
            View.INVISIBLE
        }
        else {
            View.VISIBLE
        }

        // Assigning only on change avoids a visibility update on every alpha frame.
        if (newVisibility != visibility) {
            visibility = newVisibility
        }
    }

    fun updatePointerIcon() {
        // Any Direction value without a case here throws NoWhenBranchMatchedException.
        val iconType = when (pointerType) {
            Direction.TOP_LEFT, Direction.BOTTOM_RIGHT -> PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW
            Direction.TOP_RIGHT, Direction.BOTTOM_LEFT -> PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW
            Direction.RIGHT, Direction.LEFT -> PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW
            Direction.BOTTOM -> PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW
            else -> throw NoWhenBranchMatchedException()
        }

        pointerIcon = PointerIcon.getSystemIcon(context, iconType)
    }

    companion object {
        @JvmStatic
        fun hideHandle(item: GroupNameItem) {
            // A handle that is not laid out cannot animate, so it finishes animations and hides at
            // once; an inactive handle is left unchanged.
            val animate = item.isLaidOut

            if (item.active) {
                item.active = false

                if (animate) {
                    item.getHost().getRotationAnimator().animateTo(0f)
                    return
                }

                item.getHost().finishAnimations()
                item.visibility = View.INVISIBLE
            }
        }
    }
}
