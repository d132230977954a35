/*
 * Turns touch events on a CanvasView into panning, flinging and zooming of its content. Two entry
 * points share the work: handleTouch sets touchDown on ACTION_DOWN and returns whether the canvas
 * has taken the gesture, and handleActiveTouch acts only while touchDown is set. handleActiveTouch
 * feeds both TrackedPoint objects, changes canvas.zoomLevel and moves the content through
 * overScrollBy. Both entry points share one VelocityTracker, the pointer pair and the zooming,
 * pinching and gestureActive flags, so they depend on seeing a touch's events in order. A gesture
 * ends in finishGesture, which either zooms at the touched point or starts fling and spring
 * animations from the tracked velocity, and then calls resetState to clear everything.
 */
package sytelio

import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.GestureDetector
import android.view.InputDevice
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.animation2.TrackedPoint
import appsupport.MathUtils
import com.quaranix.postit.common.ui.canvasview.CanvasView

/**
 * Gesture state machine for [CanvasView].
 *
 * Handles single-finger pan/fling, two-finger pinch-to-zoom, and manages
 * the interaction between active touches and spring/fling animations.
 */
class CanvasTouchHandler(val canvas: CanvasView)
    : GestureDetector.SimpleOnGestureListener() {

    /**
     * settleScroll removes its messages with what 1 and clears flinging at the same time.
     */
    val handler = Handler(MessageCallback(this))
    /**
     * handleTouch always feeds this detector, and handleActiveTouch feeds it only until
     * gestureActive is set. cancelGesture sends it a synthetic ACTION_CANCEL once a drag or zoom
     * starts.
     */
    val gestureDetector: GestureDetector =
        GestureDetector(canvas.context, CanvasDoubleTapListener(this))

    /**
     * When true, the next event in handleActiveTouch settles the scroll before anything else is
     * done. settleScroll sets it back to false.
     */
    var flinging = false

    /** Two-finger pinch-to-zoom pointer tracking. */
    val firstPointer = TrackedPoint()
    val secondPointer = TrackedPoint()

    var scaleFactor = 1f
    /** The mouse wheel's zoom multiplier, started over at 1 by each wheel zoom. */
    var baseScale = 1f
    /**
     * Zoom level at the start of the current pinch, saved by saveScaleBaseline. Each ACTION_MOVE
     * multiplies it by the live factor, so the scale is computed from the start rather than built
     * up step by step.
     */
    var pinchScale = 1f
    /**
     * The two-finger ratio is only used while both this value and the live span are above 0.
     * Otherwise the factor stays 1.
     */
    var initialSpan = 0f
    /**
     * Scroll position the last move aimed for, in pixels. Each ACTION_MOVE passes the rounded old
     * value to overScrollBy and scrolls by the difference. computeClampedPanX also sets it from an
     * animated scroll.
     */
    @JvmField
    var panX = 0f
    @JvmField
    var panY = 0f

    /**
     * Set by cancelGesture once the canvas owns the gesture, and cleared only by resetState.
     */
    var gestureActive = false
    /**
     * Set on ACTION_DOWN in handleTouch. While it is false, handleActiveTouch ignores every event.
     */
    var touchDown = false
    /**
     * Cleared on each new pointer and at each gesture start. If it is still true at release with
     * no active gesture, finishGesture treats the touch as a zoom at a point.
     */
    var zooming = false
    /**
     * One-finger zoom. While it is true, vertical travel from the first pointer's down point sets
     * the scale, and getPanX and getPanY hold the focus at that down point.
     */
    var pinching = false
    /**
     * True after handleTouch has seen an event, and false after handleActiveTouch has.
     */
    var hasTouch = false

    /**
     * Obtained lazily by either entry point, and recycled and nulled by resetState, so each touch
     * builds a fresh velocity history.
     */
    var velocityTracker: VelocityTracker? = null

    val touchSlop: Float
    val minFlingVelocity: Int
    val maxFlingVelocity: Int

    /**
     * Scale change per pixel of vertical drag in a one-finger zoom: 20dp of travel adds 0.2 to the
     * factor. At density 2 that is 0.2 / 40 = 0.005 per pixel, so 100 px of travel gives a factor
     * of 1.5.
     */
    val zoomSensitivity: Float

    init {
        val density = canvas.resources
        zoomSensitivity = 0.2f / TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, density.displayMetrics
        )
        // ViewConfiguration supplies the slop and fling limits already scaled to the device
        // density.
        val config = ViewConfiguration.get(canvas.context)
        touchSlop = config.scaledTouchSlop.toFloat()
        minFlingVelocity = config.scaledMinimumFlingVelocity
        maxFlingVelocity = config.scaledMaximumFlingVelocity
    }

    /**
     * Handles touch events while [touchDown] is true (finger still on screen).
     * Manages gesture detection, pinch-to-zoom, and pan-by-delta tracking.
     *
     * @return true if the event was consumed.
     */
    fun handleActiveTouch(event: MotionEvent): Boolean {
        // Returns false, leaving the event unconsumed, until handleTouch has set touchDown, or
        // whenever zoom is disabled.
        if (!touchDown || !canvas.zoomEnabled) return false

        // A new event stops any fling first, so the finger takes over from the settled position.
        if (flinging) settleScroll()
        hasTouch = false

        // Reuses the tracker that handleTouch created, so the velocity covers the whole touch.
        var tracker = velocityTracker
        if (tracker == null) {
            tracker = VelocityTracker.obtain()
            val old = velocityTracker
            if (tracker !== old) old?.recycle()
            velocityTracker = tracker
        }
        tracker.addMovement(event)

        // Once a drag owns the gesture, the detector stops seeing events and cannot report taps or
        // flings in the middle of the drag.
        if (!gestureActive) {
            gestureDetector.onTouchEvent(event)
        }

        val first = firstPointer
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // firstPointer must already hold the down registered by handleTouch. Otherwise
                // this throws IllegalStateException.
                if (!first.hasActivePointer()) error("Check failed.")
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A new finger drops any one-finger zoom mode in favour of two-finger tracking.
                zooming = false
                pinching = false
                // The short-circuit || offers the new pointer to secondPointer only when
                // firstPointer did not take it.
                val consumed = first.handleTouchEvent(event) || secondPointer.handleTouchEvent(event)
                if (!consumed) return false
                // A second finger joining an active drag stops running animations, so the pinch
                // starts from a still state.
                if (gestureActive && hasTwoPointers()) {
                    CanvasView.resetAnimations(canvas)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val consumed = first.handleTouchEvent(event) || secondPointer.handleTouchEvent(event)
                if (!consumed) return false
                // Lifting the last tracked finger ends the gesture the way ACTION_UP does. Lifting
                // one of two fingers only settles the scale and scroll.
                if (!first.hasActivePointer() && !secondPointer.hasActivePointer()) {
                    finishGesture(event.x, event.y)
                } else {
                    settleScroll()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Focus point and zoom before this move. The new scroll keeps the content under
                // this earlier focus under the new focus.
                var startX = getPanX()
                var startY = getPanY()
                val prevScale = canvas.zoomLevel

                // The non-short-circuit `or` lets both pointers update from every move.
                val consumed = first.handleTouchEvent(event) or secondPointer.handleTouchEvent(event)
                if (!consumed) return false

                // Before the gesture starts, moves within touchSlop are swallowed without
                // scrolling. Single-finger moves are also swallowed while flinging is disabled.
                if (!gestureActive) {
                    val dist = MathUtils.distance(first.downPoint, first)
                    if (dist < touchSlop) return true
                    if (!canvas.flingEnabled && !hasTwoPointers()) return true
                    val wasZooming = zooming
                    // Passing keepPosition true makes cancelGesture step both pointers by
                    // touchSlop rather than snapshotting them.
                    cancelGesture(true)
                    // Two fingers, or a zoom on a canvas that scrolls vertically, stop running
                    // animations. In that case pinching takes over the earlier zooming flag.
                    if (hasTwoPointers() || (wasZooming && canvas.canScrollVertically)) {
                        CanvasView.resetAnimations(canvas)
                        pinching = wasZooming
                    }
                    // The focus is read again, because cancelGesture moved the start points and
                    // pinching changes which point getPanX returns.
                    startX = getPanX()
                    startY = getPanY()
                }

                val currentPanX = getPanX()
                val currentPanY = getPanY()
                var scale = 1f
                // The factor is only computed when useHorizontalBounds is set. Otherwise it stays
                // 1, and only pinchScale is applied again.
                if (canvas.useHorizontalBounds) {
                    when {
                        hasTwoPointers() -> {
                            val span = MathUtils.distance(first, secondPointer)
                            if (span > 0f && initialSpan > 0f) {
                                // Example: an initialSpan of 200 px and a current span of 300 px
                                // give 1.5, which is then multiplied onto pinchScale.
                                scale = span / initialSpan
                            }
                        }
                        pinching -> {
                            val delta = Math.abs(
                                MathUtils.distanceY(first.downPoint, first)
                            )
                            val sens = zoomSensitivity
                            // Example: 100 px at 0.005 per pixel gives 1.5 when moving down, and 1
                            // / 1.5 ≈ 0.67 when moving up.
                            scale = delta * sens + 1f
                            // Moving up from the start point zooms out, moving down zooms in
                            if (first.y < first.downPoint.y) {
                                scale = 1f / scale
                            }
                        }
                    }
                }

                // The product of pinchScale and the factor goes through logClampScale with
                // minScale and maxScale. The child gets a new scale only when the result differs
                // from the current zoom.
                scale = CanvasView.logClampScale(canvas, pinchScale * scale, canvas.minScale, canvas.maxScale)
                if (scale != canvas.zoomLevel) {
                    canvas.zoomLevel = scale
                    canvas.applyScaleToChild()
                }

                val zoomLevel = canvas.zoomLevel
                val savedPanX = panX
                val savedPanY = panY
                // toContentX maps the earlier focus, using the old scale and the rounded pan, into
                // a value that is scaled by the new zoom. Subtracting the current focus and adding
                // the padding gives the scroll that keeps that point under the fingers.
                panX = canvas.toContentX(startX, prevScale, Math.round(savedPanX)) * zoomLevel -
                        currentPanX + canvas.paddingLeft
                panY = canvas.toContentY(startY, prevScale, Math.round(savedPanY)) * zoomLevel -
                        currentPanY + canvas.paddingTop
                // overScrollBy receives the rounded delta, the old position as the current scroll,
                // and the span between minimum and maximum scroll at this zoom as the range.
                // Int.MAX_VALUE lets the drag pass the bounds, and true marks it as a touch event.
                canvas.overScrollBy(
                    Math.round(panX - savedPanX),
                    Math.round(panY - savedPanY),
                    Math.round(savedPanX),
                    Math.round(savedPanY),
                    Math.round(
                        canvas.maxHorizontalScroll(zoomLevel) -
                                canvas.minHorizontalScroll(zoomLevel)
                    ),
                    Math.round(
                        canvas.maxVerticalScroll(zoomLevel) -
                                canvas.minVerticalScroll(zoomLevel)
                    ),
                    Int.MAX_VALUE,
                    Int.MAX_VALUE,
                    true
                )
            }
            MotionEvent.ACTION_UP -> {
                val consumed = first.handleTouchEvent(event) or secondPointer.handleTouchEvent(event)
                if (!consumed) return false
                finishGesture(event.x, event.y)
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancel drops the gesture without settling or flinging.
                resetState()
            }
            else -> {
                // Other actions only update the pointers.
                first.handleTouchEvent(event)
                secondPointer.handleTouchEvent(event)
            }
        }
        // Every action that reaches this point counts as consumed.
        return true
    }

    /**
     * Starts a drag or zoom gesture: clears the pending state, resets the
     * pointers' start points, stops running animations and sends a cancel
     * event to the gesture detector.
     */
    fun cancelGesture(keepPosition: Boolean) {
        // Any pending state is dropped, so the user's drag overrides it.
        canvas.pendingState = null
        gestureActive = true
        zooming = false
        val second = secondPointer
        val first = firstPointer
        // keepPosition is true when called from a move past the slop, and the start points are
        // stepped by touchSlop. It is false when called from a down during an animation, and the
        // current points become the new start.
        if (keepPosition) {
            val slop = touchSlop
            first.stepTowards(slop)
            second.stepTowards(slop)
        } else {
            first.snapshotDown()
            second.snapshotDown()
        }
        // The parent can no longer intercept the rest of the touch. resetState lifts this.
        canvas.parent.requestDisallowInterceptTouchEvent(true)
        // While a zoom spring runs, the pan and scale baselines are taken from its current state,
        // so the drag continues from there. Otherwise the animations are reset.
        if (canvas.springZoom.isRunning) {
            computeClampedPanX()
            computeClampedPanY()
            saveScaleBaseline()
        } else {
            CanvasView.resetAnimations(canvas)
        }
        // The synthetic cancel makes the detector drop any pending tap or long-press detection.
        // The event is recycled straight after.
        val cancelEvent = MotionEvent.obtain(
            android.os.SystemClock.uptimeMillis(),
            android.os.SystemClock.uptimeMillis(),
            MotionEvent.ACTION_CANCEL,
            0f, 0f, 0
        )
        cancelEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN)
        gestureDetector.onTouchEvent(cancelEvent)
        cancelEvent.recycle()
    }

    /**
     * Resets all touch state and signals the parent to allow
     * intercepting touch events again.
     */
    fun resetState() {
        gestureActive = false
        firstPointer.activePointerId = -1
        secondPointer.activePointerId = -1
        touchDown = false
        velocityTracker?.let { if (it !== null) it.recycle() }
        // With the tracker nulled, the next event obtains a new one.
        velocityTracker = null
        zooming = false
        pinching = false
        firstPointer.activePointerId = -1
        secondPointer.activePointerId = -1
        // The parent may intercept touches again.
        canvas.parent?.requestDisallowInterceptTouchEvent(false)
    }

    /**
     * Watches touch events to decide whether the canvas takes over the gesture.
     * Sets up and tears down pointer tracking and cancels running
     * animations on a fresh touch.
     *
     * @return true if the gesture is now active.
     */
    fun handleTouch(event: MotionEvent): Boolean {
        // With zoom disabled, nothing is tracked and the event is left for other handlers.
        if (!canvas.zoomEnabled) return false

        hasTouch = true
        var tracker = velocityTracker
        if (tracker == null) {
            tracker = VelocityTracker.obtain()
            val old = velocityTracker
            if (tracker !== old) old?.recycle()
            velocityTracker = tracker
        }
        tracker.addMovement(event)
        // Unlike in handleActiveTouch, the detector sees every event here.
        gestureDetector.onTouchEvent(event)

        val first = firstPointer
        val second = secondPointer
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDown = true
                // If firstPointer rejects the down, both pointer ids are cleared and the down is
                // offered again. This stops ids left over from an earlier touch from blocking the
                // new one.
                if (!first.handleTouchEvent(event)) {
                    first.activePointerId = -1
                    second.activePointerId = -1
                    first.handleTouchEvent(event)
                }
                // A down during an animation takes over the gesture only when the animation is
                // still visibly far from its target: zoom more than 0.002 away, or scroll more
                // than 1 px away. A nearly finished animation lets the touch pass on.
                if (canvas.isAnimating && canvas.flingEnabled) {
                    if (!canvas.isAnimating) {
                        cancelGesture(false)
                    } else {
                        val zs = canvas.springZoom
                        if (zs.isRunning && !(Math.abs(canvas.zoomState.value - zs.spring.finalPosition) <= 0.002f)) {
                            cancelGesture(false)
                        } else {
                            val xs = canvas.springX
                            if ((xs.isRunning || canvas.flingX.isRunning) &&
                                !(Math.abs(canvas.scrollXState.value - xs.spring.finalPosition) <= 1f)
                            ) {
                                cancelGesture(false)
                            } else {
                                val ys = canvas.springY
                                if ((ys.isRunning || canvas.flingY.isRunning) &&
                                    !(Math.abs(canvas.scrollYState.value - ys.spring.finalPosition) <= 1f)
                                ) {
                                    cancelGesture(false)
                                }
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                val consumed = first.handleTouchEvent(event) or second.handleTouchEvent(event)
                if (!consumed) return false
                // The result is computed before finishGesture, because finishGesture clears the
                // flags through resetState. It is true only for a zoom touch that never became a
                // drag.
                val result = zooming && !gestureActive
                finishGesture(event.x, event.y)
                return result
            }
            MotionEvent.ACTION_MOVE -> {
                first.handleTouchEvent(event)
                second.handleTouchEvent(event)
                // Total distance both pointers moved from their start points
                var moved = 0f
                if (first.hasActivePointer()) {
                    moved += MathUtils.distance(first.downPoint, first)
                }
                if (second.hasActivePointer()) {
                    moved += MathUtils.distance(second.downPoint, second)
                }
                // Besides passing the slop, a drag needs flinging enabled, two fingers, or a zoom
                // on a canvas that scrolls vertically.
                if (moved >= touchSlop &&
                    (canvas.flingEnabled || hasTwoPointers() || zooming && canvas.canScrollVertically)
                ) {
                    val wasZooming = zooming
                    cancelGesture(true)
                    if (hasTwoPointers() || wasZooming && canvas.canScrollVertically) {
                        pinching = wasZooming
                        CanvasView.resetAnimations(canvas)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                resetState()
                // clampToBounds brings the scroll back inside its bounds, run inside
                // canvas.withProgrammaticScroll.
                canvas.withProgrammaticScroll {
                    canvas.clampToBounds()
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // The new pointer goes to secondPointer only if firstPointer does not take it.
                if (!first.handleTouchEvent(event)) {
                    second.handleTouchEvent(event)
                }
            }
            else -> {
                first.handleTouchEvent(event)
                second.handleTouchEvent(event)
            }
        }
        // Tells the caller whether the canvas has taken the gesture.
        return gestureActive
    }

    /**
     * Ends the gesture. When zooming without dragging, the point is passed
     * to the content view; otherwise the scroll position is flung or
     * settled. Then all touch state is reset.
     */
    fun finishGesture(x: Float, y: Float) {
        // A zoom touch that never became a drag becomes a zoom at that point, mapped to content
        // coordinates with the current scale and scroll. A NestedScrollTarget child handles it
        // itself, and other children go through toggleZoom. This only happens when the canvas
        // scrolls horizontally.
        if (zooming && !gestureActive && canvas.canScrollHorizontally) {
            val child = canvas.contentView
            if (child != null) {
                val childX = canvas.toContentX(x, canvas.currentScale, canvas.scrollX)
                val childY = canvas.toContentY(y, canvas.currentScale, canvas.scrollY)
                if (child is NestedScrollTarget) {
                    child.onZoomAt(canvas, childX, childY)
                } else {
                    canvas.toggleZoom(child, childX, childY)
                }
            }
        } else if (gestureActive) {
            // A one-finger zoom settles its scale before the velocity is read.
            if (pinching) settleScroll()
            val tracker = velocityTracker
            if (tracker != null) {
                // Velocity is measured in pixels per second and capped at maxFlingVelocity. It is
                // negated because the scroll moves opposite to the finger.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val vx = -tracker.xVelocity
                val vy = -tracker.yVelocity
                val velocity = Math.hypot(vx.toDouble(), vy.toDouble()).toFloat()

                // Example: velocities of 300 and 400 give a hypotenuse of 500. If that is below
                // minFlingVelocity, or the canvas is animating, both axes just animate from
                // lastScroll back into the min..max range.
                if (velocity < minFlingVelocity || canvas.isAnimating) {
                    canvas.setScrollXAnimated(
                        app.compose.util.MathUtils.clampInt(canvas.lastScrollX, canvas.minScrollX, canvas.maxScrollX),
                        Float.NaN
                    )
                    canvas.setScrollYAnimated(
                        app.compose.util.MathUtils.clampInt(canvas.lastScrollY, canvas.minScrollY, canvas.maxScrollY),
                        Float.NaN
                    )
                    canvas.notifyLayoutListeners()
                    canvas.notifyScrollListeners()
                } else {
                    // Otherwise each axis gets its own fling or spring from computeFlingPosition,
                    // and the returned target is stored as lastScrollX and lastScrollY.
                    canvas.lastScrollX = computeFlingPosition(
                        this,
                        canvas.flingX, canvas.springX,
                        canvas.scrollX, canvas.minScrollX, canvas.maxScrollX, vx
                    )
                    canvas.lastScrollY = computeFlingPosition(
                        this,
                        canvas.flingY, canvas.springY,
                        canvas.scrollY, canvas.minScrollY, canvas.maxScrollY, vy
                    )
                    canvas.syncScrollPosition()
                }
            }
        }
        // Runs on every path, so no flag or tracker outlives the gesture.
        resetState()
    }

    /**
     * Clamps the current scale into [minScale, maxScale] and zooms around
     * the view's center, dropping pending handler messages.
     */
    fun settleScroll() {
        // Clears the fling flag and drops pending what-1 messages before settling.
        flinging = false
        handler.removeMessages(1)
        canvas.withProgrammaticScroll {
            // The scale is coerced into minScale..maxScale and applied around the content point
            // under the view center. Example: a scale of 5.0 with a maxScale of 4.0 zooms to 4.0
            // about that point.
            val gestureScale = app.shape.MathUtils.coerceIn(
                canvas.currentScale, canvas.minScale, canvas.maxScale
            )
            val focusX = canvas.toContentX(
                canvas.centerXInView, canvas.currentScale, canvas.scrollX
            )
            val focusY = canvas.toContentY(
                canvas.centerYInView, canvas.currentScale, canvas.scrollY
            )
            canvas.zoomAroundPoint(gestureScale, focusX, focusY)
        }
    }

    /**
     * Sets panX from lastScrollX through CanvasView.androidToVirtual, using the screen width and
     * the horizontal scroll bounds at this zoom. This lets a drag started during a zoom spring
     * continue from the animated position.
     */
    fun computeClampedPanX() {
        panX = CanvasView.androidToVirtual(
            canvas,
            canvas.lastScrollX.toFloat(),
            canvas.resources.displayMetrics.widthPixels.toFloat(),
            canvas.minHorizontalScroll(canvas.zoomLevel),
            canvas.maxHorizontalScroll(canvas.zoomLevel)
        )
    }

    /**
     * Same as computeClampedPanX, for the vertical axis, using the screen height and the vertical
     * scroll bounds.
     */
    fun computeClampedPanY() {
        panY = CanvasView.androidToVirtual(
            canvas,
            canvas.lastScrollY.toFloat(),
            canvas.resources.displayMetrics.heightPixels.toFloat(),
            canvas.minVerticalScroll(canvas.zoomLevel),
            canvas.maxVerticalScroll(canvas.zoomLevel)
        )
    }

    fun saveScaleBaseline() {
        val sx = canvas.zoomLevel
        val minS = canvas.minScale
        val maxS = canvas.maxScale
        // A zoom past either limit is pushed further out: a ratio r beyond the limit becomes 10^(r
        // − 1). Example: maxScale 4 and zoom 5 give r = 1.25, 10^0.25 ≈ 1.78, so the base is 7.11.
        // A zoom inside the range is kept as it is.
        var baseScale = if (sx < minS || sx > maxS) {
            val ratio = if (sx < minS) minS / sx else sx / maxS
            val eased = Math.pow(10.0, (ratio - 1f).toDouble()).toFloat()
            if (sx < minS) minS / eased else eased * maxS
        } else {
            sx
        }
        pinchScale = baseScale
        // The span and start points saved with the scale become the reference for later moves.
        initialSpan = MathUtils.distance(firstPointer, secondPointer)
        firstPointer.snapshotDown()
        secondPointer.snapshotDown()
    }

    /**
     * Focus for panning. During a one-finger zoom it is the first pointer's start point. With two
     * pointers it is MathUtils.focalX of both. With one active pointer it is that pointer's
     * previous point, and with none it is 0.
     */
    fun getPanX(): Float = when {
        pinching -> firstPointer.downPoint.x
        firstPointer.hasActivePointer() && secondPointer.hasActivePointer() ->
            MathUtils.focalX(firstPointer, secondPointer)
        firstPointer.hasActivePointer() -> firstPointer.previousPoint.x
        secondPointer.hasActivePointer() -> secondPointer.previousPoint.x
        else -> 0f
    }

    /**
     * Same order of cases as getPanX, for the vertical axis.
     */
    fun getPanY(): Float = when {
        pinching -> firstPointer.downPoint.y
        firstPointer.hasActivePointer() && secondPointer.hasActivePointer() ->
            MathUtils.focalY(firstPointer, secondPointer)
        firstPointer.hasActivePointer() -> firstPointer.previousPoint.y
        secondPointer.hasActivePointer() -> secondPointer.previousPoint.y
        else -> 0f
    }

    fun hasTwoPointers(): Boolean =
        firstPointer.hasActivePointer() && secondPointer.hasActivePointer()

    companion object {
        /**
         * Computes the target scroll position after a gesture ends at [settledValue].
         * If a fling with [velocity] stays within [from]..[to], starts [fling] and
         * returns the estimated end position, clamped and also set as [spring]'s
         * target position. Otherwise starts [spring] towards [settledValue]
         * clamped into [from]..[to] and returns that value.
         */
        fun computeFlingPosition(
            handler: CanvasTouchHandler,
            fling: FlingAnimation,
            spring: SpringAnimation,
            settledValue: Int,
            from: Int,
            to: Int,
            velocity: Float
        ): Int {
            // Estimated resting point: settledValue + velocity / (4.2 × friction). Example: with
            // friction 1, a value of 1000 and a velocity of 2000 give about 1476.
            val estimate = settledValue.toFloat() - velocity / (fling.friction * -4.2f)
            // The spring is used in these cases: the release is too slow, the range is empty, the
            // start is already outside the range and moving further out, or the estimate ends
            // short of the range while heading toward it.
            return if (Math.abs(velocity) < handler.minFlingVelocity ||
                from == to ||
                (settledValue < from && velocity < 0) ||
                (settledValue > to && velocity > 0) ||
                (estimate < from && velocity > 0) ||
                (estimate > to && velocity < 0)
            ) {
                val clamped = app.compose.util.MathUtils.clampInt(settledValue, from, to)
                // The spring starts from the current value with the release velocity, so the
                // motion stays continuous.
                spring.setStartValue(settledValue.toFloat())
                spring.setStartVelocity(velocity)
                spring.spring.setFinalPosition(clamped.toFloat())
                spring.animateToFinalPosition(clamped.toFloat())
                clamped
            } else {
                // Only the side being flung toward is bounded. The far side is left open, so the
                // fling can start outside the range.
                if (velocity > 0) {
                    fling.setMinValue(-Float.MAX_VALUE)
                    fling.setMaxValue(to.toFloat())
                } else {
                    fling.setMinValue(from.toFloat())
                    fling.setMaxValue(Float.MAX_VALUE)
                }
                fling.setStartValue(settledValue.toFloat())
                fling.setStartVelocity(velocity)
                fling.start()
                // The spring's final position is set to the clamped estimate without starting the
                // spring, so the returned value and the spring agree on where the fling ends.
                val target = app.compose.util.MathUtils.clampInt(Math.round(estimate), from, to)
                spring.spring.setFinalPosition(target.toFloat())
                target
            }
        }
    }
}
