/*
 * Handles a one-finger drag on a corner handle that scales the text view. On each move it maps the
 * view's four corners into parent coordinates and moves the chosen corner by the pointer's step.
 * It projects that point onto the diagonal to the opposite corner and passes the resulting length
 * ratio to the editor. Lifting or cancelling the tracked pointer returns to IdleState.
 */
package app.noteeditor

import android.graphics.PointF
import android.view.MotionEvent
import appsupport.MathUtils
import gesture.TouchState
import app.animation2.TrackedPoint
import app.support.AppUtils
import kotlin.math.hypot

class RotateScaleTouchHandler(
    editor: DragTextView,
    pointer: TrackedPoint,
    private val cornerIndex: Int,
) : BaseTouchState(editor, pointer) {
    /**
     * Corners are stored as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * and are reused on every move.
     */
    private val corners = FloatArray(8)
    private val tempPoint = PointF()

    override fun consumesEvents(): Boolean = true

    override fun onTouch(ev: MotionEvent): TouchState {
        // The previous point is read before the pointer handles the event, so the delta below
        // covers this move only.
        val startPosition = pointer.previousPoint

        return when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // A move must be accepted by the tracked pointer; if it is not, check throws.
                check(pointer.handleTouchEvent(ev))

                val view = editor.editText
                view.apply {
                    require(corners.size == 8)
                    corners[0] = 0f
                    corners[1] = 0f
                    corners[2] = width.toFloat()
                    corners[3] = 0f
                    corners[4] = width.toFloat()
                    corners[5] = height.toFloat()
                    corners[6] = 0f
                    corners[7] = height.toFloat()

                    // The view's matrix applies its rotation and scale, and the left and top
                    // offsets below then move the corners into the parent's space.
                    matrix.mapPoints(corners)

                    corners.forEachIndexed { index, point ->
                        corners[index] =
                            point + (if (index % 2 != 0) top else left)
                    }

                    val startCornerX = corners[cornerIndex * 2]
                    val startCornerY = corners[cornerIndex * 2 + 1]
                    // Adding 4 (mod 8) to the pair index picks the opposite corner. For example,
                    // cornerIndex 1 uses indices 2,3 (top-right) and 6,7 (bottom-left).
                    val endCornerX = corners[(cornerIndex * 2 + 4) % corners.size]
                    val endCornerY = corners[(cornerIndex * 2 + 5) % corners.size]

                    val x = MathUtils.distanceX(startPosition, pointer)
                    val y = MathUtils.distanceY(startPosition, pointer)
                    val scaleControlX = startCornerX + x
                    val scaleControlY = startCornerY + y

                    // Find the closest point on the line to the scaling control point. We
                    // need to use this point to calculate the delta for the scale.
                    val closestPoint = tempPoint

                    val x1 = startCornerX
                    val y1 = startCornerY
                    val x2 = endCornerX
                    val y2 = endCornerY
                    // The corners only coincide when the mapped view has no extent, which would
                    // divide by zero below.
                    require(
                        !(x1 == x2 && y1 == y2),
                    ) { "The line must have a length > 0" }
                    val dx = x1 - x2
                    val dy = y1 - y2
                    // a is the projection parameter along the diagonal: 0 at the opposite corner
                    // and 1 at the dragged one. With the end at (0,0), the start at (100,100) and
                    // the control at (120,120), a = 24000/20000 = 1.2.
                    val a =
                        ((scaleControlX - x2) * dx + (scaleControlY - y2) * dy) / (dx * dx + dy * dy)
                    closestPoint.set(
                        dx,
                        dy,
                    )
                    AppUtils.clampPoint(
                        closestPoint,
                        a,
                    )
                    closestPoint.offset(
                        x2,
                        y2,
                    )

                    // The scale is the distance from the opposite corner to the projected point,
                    // divided by the diagonal length; a point at a = 1.2 on the diagonal gives
                    // 1.2.
                    val scale =
                        hypot(
                            (closestPoint.x - endCornerX).toDouble(),
                            (closestPoint.y - endCornerY).toDouble(),
                        ).toFloat() /
                            hypot(
                                dx.toDouble(),
                                dy.toDouble(),
                            ).toFloat()

                    // The call passes the ratio and the opposite corner's coordinates, with the
                    // other arguments zero.
                    editor.applyDrag(0f, 0f, scale, 0f, endCornerX, endCornerY)
                }

                this
            }

            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                when {
                    // The handler stays in this state until the tracked pointer accepts an up or
                    // cancel event.
                    pointer.handleTouchEvent(ev) -> {
                        IdleState(editor)
                    }
                    else -> this
                }

            else -> {
                pointer.handleTouchEvent(ev)
                this
            }
        }
    }
}
