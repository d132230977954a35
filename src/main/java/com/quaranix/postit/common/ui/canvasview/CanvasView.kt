/*
 * Hosts one scaled and scrolled content view plus overlay children that stay fixed over the
 * viewport. Zoom and scroll are kept in two layers: canonical targets (zoomLevel, lastScrollX,
 * lastScrollY) and dynamic-animation values (zoomState, scrollXState, scrollYState) whose springs
 * carry the displayed scale and scroll toward those targets. Calls such as scrollTo, applyZoom,
 * centerOn and zoomToRectCoords set the targets; while programmaticScrollDepth is nonzero they
 * animate, otherwise they jump. Displayed changes go through syncScrollPosition or
 * applyScaleToChild, which move the overlays and notify CanvasChild and ScrollListener children
 * and the listener lists. Size changes and restored instance state become a pendingState that the
 * next onLayout re-applies once the content has been measured and placed.
 */
@file:Suppress("UNCHECKED_CAST")

package com.quaranix.postit.common.ui.canvasview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Parcelable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import app.trello.export.TeamFunction
import com.quaranix.postit.R
import sytelio.BaseKeepState
import sytelio.CanvasChild
import sytelio.CanvasLayoutParams
import sytelio.CanvasOverlay
import sytelio.CanvasTouchHandler
import sytelio.KeepCenterState
import sytelio.KeepVisibleState
import sytelio.NestedScrollTarget
import sytelio.NestedState
import sytelio.OverScrollPolicy
import sytelio.ScrollListener
import sytelio.StyleableAttrs
import sytelio.currentVelocity
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.log10
import kotlin.math.min
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * A view group that scrolls and zooms a single content child.
 * Further children are laid out over the viewport and kept in place while scrolling.
 */
@SuppressLint("WrongConstant")
class CanvasView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs, 0, 0) {
    /** State to restore on the next layout; cleared by any explicit scroll or zoom. */
    var pendingState: BaseKeepState? = null

    /** Nonzero while in a programmatic scroll (allows scrollTo to animate). */
    var programmaticScrollDepth = 0

    /** The scrolled and zoomed child. Never a [CanvasOverlay]. */
    var contentView: View? = null

    var canScrollHorizontally = true

    var canScrollVertically = true

    var useHorizontalBounds = true

    var flingEnabled = true

    /** Enables zooming, including zooming with the mouse wheel. */
    var zoomEnabled = true

    /** Whether the content is re-measured to match the aspect ratio of the viewport. */
    var fillViewport = false

    /**
     * How the visible area is kept when the size changes: the low byte is 1 (keep the center
     * and zoom) or 2 (keep the visible rect), the next byte selects how padding is treated.
     */
    var resizeMode = 1
        set(value) {
            // The low byte selects what is kept on resize (read by onSizeChanged and
            // onSaveInstanceState). The second byte is read by usesPaddingCenter. For example, 257
            // (0x101) gives scaleMode 1 and contentMode 256, which keeps the center and always
            // excludes the padding.
            val scaleMode = value and 0xFF
            val contentMode = value and 0xFF00
            // Any other low byte throws here, so the AssertionError branches in onSizeChanged and
            // onSaveInstanceState cannot be reached through this setter.
            require(scaleMode == 1 || scaleMode == 2) {
                "Unknown resize mode $scaleMode ($value)"
            }
            // contentMode keeps the bits in place, so the accepted values are 0, 256 (0x100) and
            // 512 (0x200), not 0, 1 and 2.
            require(
                contentMode == 0 ||
                    contentMode == 256 ||
                    contentMode == 512,
            ) { "Unknown padding mode $contentMode ($value)" }

            // The value is stored only after both checks pass, so a rejected value leaves the
            // previous mode in effect.
            field = value
        }

    /** Functions computing the minimum and maximum scale of the content view. */
    var scaleLimits: Pair<(CanvasView, View) -> Float, (CanvasView, View) -> Float> =
        Pair(TeamFunction(19) as (CanvasView, View) -> Float, TeamFunction(17) as (CanvasView, View) -> Float)
        set(value) {
            // Don't require a layout pass if nothing has changed.
            if (field != value) {
                // The limits are only evaluated in updateScaleBounds during onLayout, so a layout
                // pass is needed before minScale and maxScale reflect the new functions.
                field = value
                requestLayout()
            }
        }

    /** Computes the minimum scroll offsets for a zoom level. */
    val overScrollPolicy = OverScrollPolicy.BOUNCE

    /** Returns whether it is allowed to zoom. */
    val allowZoom = true

    /** Zoom multiplier per step of mouse wheel. */
    val wheelZoomStep = 1.2f

    /** Delay after the last wheel event before wheel zooming ends. */
    val wheelZoomTimeout: Long = 500

    /** Positions the content when it is laid out for the first time. */
    var initialPosition: ((CanvasView, View) -> Unit)? = null

    /** The minimum allowed zoom level. */
    var minScale = 1f

    /** The maximum allowed zoom level. */
    var maxScale = 1f

    /** The scale currently applied to the content view. */
    var currentScale = 1f

    /** The list of [CanvasChild]ren notified of scale changes. */
    val scaleListeners = CopyOnWriteArrayList<CanvasChild>()

    /** The list of [CanvasChild]ren notified of the visible bounds. */
    val layoutListeners = CopyOnWriteArrayList<CanvasChild>()

    /** The list of [ScrollListener]s in sync with the scroll position. */
    val scrollListeners = CopyOnWriteArrayList<ScrollListener>()

    /** The canonical value of X of the scroll position. */
    var lastScrollX = scrollX

    /** The canonical value of Y of the scroll position. */
    var lastScrollY = scrollY

    /** The canonical zoom level, which may not have finished animating. */
    var zoomLevel = currentScale

    /** Animated scrollX position. */
    val scrollXState = FloatValueHolder(lastScrollX.toFloat())

    /** Animated scrollY position. */
    val scrollYState = FloatValueHolder(lastScrollY.toFloat())

    /** Animation for horizontal settling on the scroll bounds. */
    val springX = SpringAnimation(scrollXState).apply {
        // A damping ratio of 1 is critically damped, so the spring settles without oscillating.
        // init may override both values from attributes. Each update re-derives the displayed
        // scroll from the spring's progress.
        setSpring(SpringForce(scrollXState.value).setDampingRatio(1f).setStiffness(200f))
        addUpdateListener { _, _, _ -> syncScrollPosition() }
        // awakenScrollBars shows the scroll bars again once a settle ends, so they fade out from
        // the final position.
        addEndListener { _, _, _, _ -> awakenScrollBars() }
    }

    /** Animation for horizontal fling scroll. */
    val flingX = FlingAnimation(scrollXState).apply {
        // Fling and spring share scrollXState, so a fling moves the same value that
        // syncScrollPosition reads as the spring offset.
        addUpdateListener { _, _, _ -> syncScrollPosition() }
        addEndListener { _, _, _, _ -> awakenScrollBars() }
    }

    /** Animation for vertical settling on the scroll bounds. */
    val springY = SpringAnimation(scrollYState).apply {
        // Mirrors springX for the vertical axis. It has the same defaults, and init gives it the
        // same attribute overrides.
        setSpring(SpringForce(scrollYState.value).setDampingRatio(1f).setStiffness(200f))
        addUpdateListener { _, _, _ -> syncScrollPosition() }
        addEndListener { _, _, _, _ -> awakenScrollBars() }
    }

    /** Animation for vertical fling scroll. */
    val flingY = FlingAnimation(scrollYState).apply {
        // Mirrors flingX vertically. It shares scrollYState with springY.
        addUpdateListener { _, _, _ -> syncScrollPosition() }
        addEndListener { _, _, _, _ -> awakenScrollBars() }
    }

    /** Animated zoom level. */
    val zoomState = FloatValueHolder(currentScale)

    /** Animation for settling on the scale bounds. */
    val springZoom = SpringAnimation(zoomState).apply {
        // Each frame recomputes currentScale from zoomState in applyScaleToChild. Unlike the
        // scroll animations, there is no end listener.
        setSpring(SpringForce(zoomState.value).setDampingRatio(1f).setStiffness(200f))
        addUpdateListener { _, _, _ -> applyScaleToChild() }
    }

    /** Handles touch, fling and wheel gestures. */
    val touchHandler = CanvasTouchHandler(this)

    /** Whether the initial position still has to be applied to the content view. */
    var needsInitialPosition = true

    /**
     * Attributes are read in the order below, and later ones can override earlier ones.
     * canvasMinScale and canvasMaxScale replace parts of the pair chosen by canvasScaleLimits.
     */
    init {
        isScrollContainer = true
        overScrollMode = View.OVER_SCROLL_ALWAYS
        // The view draws nothing itself, only its children, so onDraw is skipped.
        setWillNotDraw(true)

        // The typed array must be recycled; this happens at the end of the block after all reads.
        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.canvasView)
        canScrollHorizontally = array.getBoolean(R.styleable.CanvasView_canvasScrollHorizontally, canScrollHorizontally)
        canScrollVertically = array.getBoolean(R.styleable.CanvasView_canvasScrollVertically, canScrollVertically)
        useHorizontalBounds = array.getBoolean(R.styleable.CanvasView_canvasUseHorizontalBounds, true)

        val zoom = array.getBoolean(R.styleable.CanvasView_canvasZoomEnabled, zoomEnabled)
        if (!zoom) {
            // Any running gesture is cancelled before zooming is turned off, so a pinch cannot
            // continue with zoom disabled.
            cancelGesture()
        }
        zoomEnabled = zoom

        // The default is flingX's current friction, so an absent attribute leaves both flings
        // unchanged. The same value goes to both axes.
        val friction = array.getFloat(R.styleable.CanvasView_canvasFlingFriction, flingX.friction)
        flingX.setFriction(friction)
        flingY.setFriction(friction)

        // One damping ratio is shared by all three springs, so scroll and zoom settle alike.
        val dampingRatio = array.getFloat(R.styleable.CanvasView_canvasDampingRatio, springX.spring.dampingRatio)
        springX.spring.setDampingRatio(dampingRatio)
        springY.spring.setDampingRatio(dampingRatio)
        springZoom.spring.setDampingRatio(dampingRatio)

        // As with the damping ratio, the three springs get one stiffness. The default is springX's
        // stiffness, 200 as set above.
        val stiffness = array.getFloat(R.styleable.CanvasView_canvasStiffness, springX.spring.stiffness)
        springX.spring.setStiffness(stiffness)
        springY.spring.setStiffness(stiffness)
        springZoom.spring.setStiffness(stiffness)

        val fill = array.getBoolean(R.styleable.CanvasView_canvasFillViewport, fillViewport)
        // requestLayout is only needed when the value actually changes, because onMeasure reads
        // fillViewport.
        if (fill != fillViewport) {
            fillViewport = fill
            requestLayout()
        }

        // Assignment goes through the setter, so an invalid attribute value throws here during
        // inflation.
        resizeMode = array.getInt(R.styleable.CanvasView_canvasResizeMode, resizeMode)

        if (array.hasValue(R.styleable.CanvasView_canvasScaleLimits)) {
            // Only modes 0 and 1 are accepted. Both keep the same maximum function and differ only
            // in the minimum function. Any other value throws.
            scaleLimits = when (val mode = array.getInt(R.styleable.CanvasView_canvasScaleLimits, -1)) {
                0 -> Pair(TeamFunction(19) as (CanvasView, View) -> Float, TeamFunction(17) as (CanvasView, View) -> Float)
                1 -> Pair(TeamFunction(18) as (CanvasView, View) -> Float, TeamFunction(17) as (CanvasView, View) -> Float)
                else -> throw IllegalArgumentException("Unknown scale limits mode $mode")
            }
        }

        // A fixed minimum must be positive. If a maximum is also given, it must be at least the
        // minimum, so for example min 0.5 with max 0.25 throws.
        if (array.hasValue(R.styleable.CanvasView_canvasMinScale)) {
            val minLimit = array.getFloat(R.styleable.CanvasView_canvasMinScale, 0f)
            require(minLimit > 0f) { "Invalid min scale $minLimit" }
            scaleLimits = if (array.hasValue(R.styleable.CanvasView_canvasMaxScale)) {
                val maxLimit = array.getFloat(R.styleable.CanvasView_canvasMaxScale, 0f)
                require(maxLimit >= minLimit) { "Invalid max scale $maxLimit (minScale $minLimit)" }
                Pair({ _: CanvasView, _: View -> minLimit }, { _: CanvasView, _: View -> maxLimit })
            } else {
                // With only a minimum given, the existing maximum function is kept and just the
                // first function is replaced.
                scaleLimits.copy(first = { _, _ -> minLimit })
            }
        } else if (array.hasValue(R.styleable.CanvasView_canvasMaxScale)) {
            // With only a maximum given, it must be positive and replaces just the second
            // function. It is not checked against the minimum; updateScaleBounds later raises
            // maxScale to minScale if needed.
            val maxLimit = array.getFloat(R.styleable.CanvasView_canvasMaxScale, 0f)
            require(maxLimit > 0f) { "Invalid max scale $maxLimit" }
            scaleLimits = scaleLimits.copy(second = { _, _ -> maxLimit })
        }

        if (array.hasValue(R.styleable.CanvasView_canvasInitialPosition)) {
            // The attribute picks one of four positioning functions. Other values throw. The
            // chosen function runs in onLayout the first time the content has a nonzero size.
            initialPosition = when (val position = array.getInt(R.styleable.CanvasView_canvasInitialPosition, -1)) {
                0 -> TeamFunction(13) as (CanvasView, View) -> Unit
                1 -> TeamFunction(14) as (CanvasView, View) -> Unit
                2 -> TeamFunction(15) as (CanvasView, View) -> Unit
                3 -> TeamFunction(16) as (CanvasView, View) -> Unit
                else -> throw IllegalArgumentException("Unknown initial position $position")
            }
        }
        array.recycle()
    }

    /** Returns whether the zoom or any of the scroll directions is animating. */
    val isAnimating: Boolean get() =
        flingX.isRunning ||
            flingY.isRunning ||
            springX.isRunning ||
            springY.isRunning ||
            springZoom.isRunning

    /** Returns the maximum horizontal scroll for the given zoom level. */
    fun maxHorizontalScroll(zoom: Float): Float {
        // The content's layout width is used unscaled, because zoom is applied through scaleX and
        // scaleY. Multiplying by zoom gives the on-screen width.
        val view = contentView
        val contentWidth = (view?.width ?: 0).toFloat()
        val childWidth = contentWidth * zoom
        // The scroll that aligns the content's right edge with the viewport's right edge. For
        // example, content 1000 wide at zoom 2 in an 800-wide view with no padding gives 2000 -
        // 800 = 1200.
        val maxScroll = childWidth - width + paddingLeft + paddingRight
        val minScroll = overScrollPolicy.horizontalLimit(this, view, zoom)
        // When the content is narrower than the viewport, the maximum would fall below the
        // policy's minimum, so it is raised to that minimum. Callers therefore never see max <
        // min.
        return if (maxScroll < minScroll) minScroll else maxScroll
    }

    /** Returns the maximum vertical scroll for the given zoom level. */
    fun maxVerticalScroll(zoom: Float): Float {
        val view = contentView
        val childHeight = (view?.height ?: 0).toFloat() * zoom
        // Same as the horizontal case: scaled content height minus the inner viewport height, then
        // raised to at least the vertical minimum.
        val maxScroll = childHeight - (height - paddingTop - paddingBottom)
        val minScroll = overScrollPolicy.verticalLimit(this, view, zoom)
        return if (maxScroll < minScroll) minScroll else maxScroll
    }

    /** Returns the minimum horizontal scroll for the given zoom level. */
    fun minHorizontalScroll(zoom: Float) = overScrollPolicy.horizontalLimit(this, contentView, zoom)

    /** Returns the minimum vertical scroll for the given zoom level. */
    fun minVerticalScroll(zoom: Float) = overScrollPolicy.verticalLimit(this, contentView, zoom)

    /** Clamps the zoom and scroll position so that they are respectively within scale limits. */
    fun clampToBounds() {
        // applyZoom itself ends with a scrollTo to the clamped position. The explicit scrollTo
        // below re-clamps against the bounds for the new zoom. Inside a programmatic scroll, both
        // steps animate.
        applyZoom(zoomLevel.coerceIn(minScale, maxScale))
        scrollTo(
            scrollX.coerceIn(minScrollX, maxScrollX),
            scrollY.coerceIn(minScrollY, maxScrollY),
        )
    }

    /** Reverses the transformations from the top-left of the view to the top-left of the child. */
    fun toContentX(x: Float, zoom: Float, scroll: Int): Float {
        val view = contentView
        // The point is shifted into scrolled space and then made relative to the child's top-left
        // (paddingLeft after onLayout) before un-scaling. For example, x 100, scroll 50, child
        // left 20 and zoom 2 give (150 - 20) / 2 = 65.
        val offset = (x + scroll) - (view?.left ?: 0)
        // A zero zoom would divide by zero, so 0 is returned instead.
        return if (zoom == 0f) 0f else offset / zoom
    }

    /** Reverses the transformations from the top-left of the view to the top-left of the child. */
    fun toContentY(y: Float, zoom: Float, scroll: Int): Float {
        val view = contentView
        // Vertical counterpart of toContentX. For example, y 40, scroll 0, child top 10 and zoom
        // 0.5 give 30 / 0.5 = 60.
        val offset = (y + scroll) - (view?.top ?: 0)
        return if (zoom == 0f) 0f else offset / zoom
    }

    /** Zooms around the given content point, keeping it at the same place in the view. */
    fun zoomAroundPoint(zoom: Float, pointX: Float, pointY: Float) {
        // The point's on-screen position is taken before the zoom changes, using the displayed
        // scale and scroll.
        val oldViewX = toViewX(this, pointX)
        val oldViewY = toViewY(this, pointY)

        applyZoom(zoom)

        // zoomLevel now holds the clamped target, which can differ from the requested zoom, so the
        // scroll is computed from it.
        val zoomBy = zoomLevel

        // Solves toViewX(point) == oldViewX at the new zoom, given that the content's left equals
        // paddingLeft. For example, point 100 at 200 on screen, new zoom 3, padding 0 gives scroll
        // 300 - 200 = 100.
        val newScrollX = (pointX * zoomBy - oldViewX + paddingLeft)
        val newScrollY = (pointY * zoomBy - oldViewY + paddingTop)
        scrollTo(
            newScrollX.roundToInt().coerceIn(minScrollX, maxScrollX),
            newScrollY.roundToInt().coerceIn(minScrollY, maxScrollY),
        )
    }

    /**
     * Sets the zoom level within the scale limits; animates to it during a programmatic scroll.
     */
    fun applyZoom(value: Float) {
        // Any explicit zoom drops a saved or resize state that is waiting for the next layout.
        pendingState = null
        val clamped = value.coerceIn(minScale, maxScale)
        // Animated path: the zoom spring starts from the currently displayed scale and runs to the
        // clamped target. applyScaleToChild then shows currentScale = zoomState.value, because
        // zoomLevel equals the final position.
        if (programmaticScrollDepth > 0) {
            zoomLevel = clamped
            zoomState.value = currentScale
            springZoom.setStartValue(currentScale)
            springZoom.spring.setFinalPosition(clamped)
            springZoom.animateToFinalPosition(clamped)

            // saveScaleBaseline is called on both paths so the touch handler picks up the new
            // zoom.
            touchHandler.saveScaleBaseline()
        } else {
            // Immediate path: the target, the spring's final position and its value all become the
            // clamped value. applyScaleToChild then computes clamped * clamped / clamped =
            // clamped.
            zoomLevel = clamped
            springZoom.spring.setFinalPosition(clamped)
            zoomState.value = clamped

            applyScaleToChild()
            touchHandler.saveScaleBaseline()
        }

        // Ensure it stays within scroll bounds.
        scrollTo(clampedScrollX, clampedScrollY)
    }

    /**
     * Center on a given rectangle within the canvas,
     * taking up as much room as possible while fitting fully within the view;
     * the zoom level is constrained by scale limits.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun zoomToRectCoords(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        insidePadding: Boolean,
    ) {
        // The rect must have a positive width and height. Otherwise the scale computation below
        // would divide by zero or go negative.
        require(left < right && top < bottom) {
            "Cannot show empty rect: [$left, $top, $right, $bottom]"
        }

        // Shadows nothing yet. Below, the local width and height refer to the rect, while
        // viewWidth and viewHeight are the available view area.
        val viewWidth = width - (if (insidePadding) paddingLeft + paddingRight else 0)
        val viewHeight = height - (if (insidePadding) paddingTop + paddingBottom else 0)

        // Before the first layout the view has no size, so the call is ignored rather than
        // producing a zero or infinite zoom.
        if (viewWidth <= 0 || viewHeight <= 0) {
            // Nothing to fit into before the view has a size.
            return
        }

        val width = right - left
        val height = bottom - top

        val widthScale = viewWidth / width
        val heightScale = viewHeight / height

        // The axis that constrains the fit is chosen by comparing aspect ratios. For example, a
        // 400x100 rect (ratio 4) in an 800x600 area (ratio 1.33) uses widthScale 2 rather than
        // heightScale 6, so the rect's height of 200 still fits.
        val zoomLevel = if (width / height > viewWidth.toFloat() / viewHeight) widthScale else heightScale

        // applyZoom clamps to minScale and maxScale, so the rect may not fill the view if the
        // limits forbid the ideal zoom. centerOn then uses that clamped zoom.
        applyZoom(zoomLevel)
        centerOn(
            (left + right) / 2,
            (top + bottom) / 2,
            insidePadding,
        )
    }

    /**
     * Center on a given rectangle within the canvas,
     * taking up as much room as possible while fitting fully within the view;
     * the zoom level is constrained by scale limits.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun zoomToRect(rect: RectF, insidePadding: Boolean) {
        zoomToRectCoords(rect.left, rect.top, rect.right, rect.bottom, insidePadding)
    }

    /** Applies the current scale, including the zoom spring's progress, to the content view. */
    fun applyScaleToChild() {
        // The spring's final position equals zoomLevel after applyZoom, so this is normally
        // zoomState.value. The ratio keeps the displayed scale consistent if zoomLevel has been
        // set directly, as in wheel zoom.
        currentScale = zoomState.value * zoomLevel / springZoom.spring.finalPosition

        contentView?.apply {
            // Scaling about the top-left corner keeps the content's top-left at its layout
            // position, which toContentX and toViewX rely on.
            pivotX = 0f
            pivotY = 0f
            scaleX = currentScale
            scaleY = currentScale
        }

        // The notifications run after scaleX and scaleY are set, so listeners see the new scale
        // and visible bounds.
        invalidate()
        notifyScaleListeners()
        notifyLayoutListeners()
    }

    /** Moves all views except the content view so that they stay in place while scrolling. */
    fun offsetChildren() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The content view scrolls with the view. Every other child is moved back so that its
            // left and top equal the scroll position, plus the padding when clipToPadding is set.
            // For example, scrollX 300 with a child at left 0 and no padding offsets it by 300, so
            // it stays on screen.
            if (child !== contentView) {
                child.offsetLeftAndRight(scrollX - child.left + if (clipToPadding) paddingLeft else 0)
                child.offsetTopAndBottom(scrollY - child.top + if (clipToPadding) paddingTop else 0)
            }
        }
    }

    /**
     * Determines the min and max scale that the view should impose,
     * based on the canvas size and view size.
     */
    fun updateScaleBounds() {
        val child = contentView
        val resW = width - paddingLeft - paddingRight
        val resH = height - paddingTop - paddingBottom

        // All four sizes must be nonzero, because the limit functions compare the content with the
        // inner view size.
        if (child != null && child.width != 0 && child.height != 0 && resW != 0 && resH != 0) {
            minScale = scaleLimits.first(this, child)
            val upperLimit = scaleLimits.second(this, child)
            // The maximum is raised to the minimum, so minScale <= maxScale always holds for
            // coerceIn calls elsewhere.
            maxScale = if (upperLimit < minScale) minScale else upperLimit
            return
        }
        // Without sizes to compare, the scale is fixed at 1.
        minScale = 1f
        // With no content or no size, both limits are 1, so zoom clamps to exactly 1.
        maxScale = 1f
    }

    /**
     * Applies the scroll position, offset by the progress of the scroll springs.
     */
    fun syncScrollPosition() {
        // The displayed position is the canonical target plus the spring's remaining offset, value
        // minus final position. For example, a spring animating from 100 to 300 has lastScrollX
        // 300, final 300 and value 150, so scrollX becomes 150. At rest the offset is zero and
        // scrollX equals lastScrollX.
        super.scrollTo(
            (lastScrollX - springX.spring.finalPosition + scrollXState.value).roundToInt(),
            (lastScrollY - springY.spring.finalPosition + scrollYState.value).roundToInt(),
        )
    }

    /**
     * Only CanvasLayoutParams are accepted. Other params are converted through
     * generateLayoutParams(LayoutParams).
     */
    override fun checkLayoutParams(p: LayoutParams?) = p is CanvasLayoutParams

    override fun computeHorizontalScrollExtent() = width

    /**
     * Offsets are measured from minScrollX, so a negative minimum still gives the scroll bar a
     * zero-based position.
     */
    override fun computeHorizontalScrollOffset() = scrollX - minScrollX

    /**
     * Range is the scrollable span plus the viewport, matching the extent returned above.
     */
    override fun computeHorizontalScrollRange() = maxScrollX - minScrollX + width

    override fun computeVerticalScrollExtent() = height

    override fun computeVerticalScrollOffset() = scrollY - minScrollY

    override fun computeVerticalScrollRange() = maxScrollY - minScrollY + height

    /** Animates the X position to a specific value. */
    fun setScrollXAnimated(target: Int, velocity: Float = Float.NaN) {
        // The target becomes canonical immediately, so update callbacks compute scrollX from the
        // spring's progress toward it.
        lastScrollX = target
        val isFlinging = flingX.isRunning
        val currentFlingVelocity = currentVelocity(flingX)

        // An explicit velocity wins. Without one, a running fling's velocity carries over so the
        // motion doesn't stop abruptly. With neither, the spring keeps whatever start velocity it
        // had.
        if (!velocity.isNaN()) {
            springX.setStartVelocity(velocity)
        } else if (isFlinging) {
            // Carry the fling's momentum over into the spring.
            springX.setStartVelocity(currentFlingVelocity)
        }

        // The spring restarts from the currently displayed position, so an interrupted animation
        // continues from where it is on screen.
        val start = scrollX.toFloat()
        scrollXState.value = start
        // The final position is set on the force before animateToFinalPosition, so
        // syncScrollPosition's offset is correct from the first frame.
        springX.spring.setFinalPosition(target.toFloat())
        springX.setStartValue(start)
        springX.animateToFinalPosition(target.toFloat())

        touchHandler.computeClampedPanX()
    }

    /** Animates the Y position to a specific value. */
    fun setScrollYAnimated(target: Int, velocity: Float = Float.NaN) {
        // Vertical counterpart of setScrollXAnimated, with the same velocity rules.
        lastScrollY = target
        val isFlinging = flingY.isRunning
        val currentFlingVelocity = currentVelocity(flingY)

        if (!velocity.isNaN()) {
            springY.setStartVelocity(velocity)
        } else if (isFlinging) {
            // Carry the fling's momentum over into the spring.
            springY.setStartVelocity(currentFlingVelocity)
        }

        scrollYState.value = scrollY.toFloat()
        springY.spring.setFinalPosition(target.toFloat())
        springY.setStartValue(scrollY.toFloat())
        springY.animateToFinalPosition(target.toFloat())

        touchHandler.computeClampedPanY()
    }

    /** Cancels the current touch or wheel gesture and settles within the bounds. */
    fun cancelGesture() {
        // Without an active touch or wheel gesture there is nothing to cancel, and the bounds are
        // left as they are.
        if (!touchHandler.touchDown && !touchHandler.flinging) return

        touchHandler.run {
            if (touchDown) {
                // This removes any pressed states.
                val now = SystemClock.uptimeMillis()
                val event = MotionEvent.obtain(
                    now,
                    now,
                    MotionEvent.ACTION_CANCEL,
                    0f,
                    0f,
                    0,
                )
                try {
                    event.source = InputDevice.SOURCE_TOUCHSCREEN
                    // The event is routed to whichever handler is processing the current gesture.
                    // It is recycled in finally even if handling throws.
                    if (gestureActive) {
                        handleActiveTouch(event)
                    } else {
                        handleTouch(event)
                    }
                } finally {
                    event.recycle()
                }
            }

            // flinging is also set by wheel zooming in onGenericMotionEvent, so this also ends a
            // wheel zoom.
            if (flinging) settleScroll()
        }

        // Animate back within the bounds.
        programmaticScrollDepth++
        try {
            // Because the depth is raised, clampToBounds animates back inside the limits instead
            // of jumping.
            clampToBounds()
        } finally {
            programmaticScrollDepth--
        }
    }

    /** Runs [block] as a programmatic scroll (scrollTo animates meanwhile). */
    inline fun withProgrammaticScroll(block: () -> Unit) {
        // A counter rather than a flag, so nested blocks keep animation on until the outermost one
        // ends. finally restores it if block throws.
        programmaticScrollDepth++
        try {
            block()
        } finally {
            programmaticScrollDepth--
        }
    }

    /** Scrolls so that the given content point is centered, using the current zoom level. */
    fun centerOn(x: Float, y: Float, insidePadding: Boolean) {
        // currentZoom is the target zoom, not the displayed scale, so during an animated zoom the
        // scroll is computed for where the zoom will end.
        val effectiveZoomLevel = currentZoom
        val midpointX = if (insidePadding) {
            val horizontalPadding = paddingLeft.toFloat()
            // The midpoint of the area inside the padding, in view coordinates. For example, width
            // 800 with padding 100 left and 50 right gives 100 + 650 / 2 = 425.
            horizontalPadding + (width - paddingLeft - paddingRight) / 2f
        } else {
            width / 2f
        }
        val midpointY = if (insidePadding) {
            val verticalPadding = paddingTop.toFloat()
            verticalPadding + (height - paddingTop - paddingBottom) / 2f
        } else {
            height / 2f
        }

        // Puts content point x at midpointX on screen. For example, x 500, zoom 2, midpoint 400,
        // padding 0 gives scroll 600. scrollTo clamps and clears pendingState.
        scrollTo(
            (x * effectiveZoomLevel - midpointX + paddingLeft).roundToInt(),
            (y * effectiveZoomLevel - midpointY + paddingTop).roundToInt(),
        )
    }

    override fun generateDefaultLayoutParams(): LayoutParams = CanvasLayoutParams()

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        val context = this.context
        // layout_canvasX and layout_canvasY default to the base values. Both are copied into baseX
        // and baseY, so a freshly inflated child has x equal to baseX.
        val result = CanvasLayoutParams(context, attrs)

        context.obtainStyledAttributes(attrs, StyleableAttrs.canvasViewLayout).run {
            result.x = getDimension(R.styleable.CanvasView_Layout_layout_canvasX, result.baseX)
            result.y = getDimension(R.styleable.CanvasView_Layout_layout_canvasY, result.baseY)
            result.baseX = result.x
            result.baseY = result.y

            recycle()
        }

        return result
    }

    /**
     * Maps a rect from the canvas' coordinate system to the view's coordinate system.
     */
    fun mapRectToView(rect: RectF, output: RectF) {
        // The corners are converted independently with the displayed scale and scroll, so output
        // matches what is currently on screen, even mid-animation.
        output.set(
            toViewX(this, rect.left),
            toViewY(this, rect.top),
            toViewX(this, rect.right),
            toViewY(this, rect.bottom),
        )
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()

        // Stop all animations and jump to their targets.
        springZoom.run {
            // Cancelling first stops further update callbacks from overwriting the values set
            // here.
            cancel()
            setStartVelocity(0f)
            spring.setFinalPosition(zoomLevel)
            // With value and final position both at zoomLevel, applyScaleToChild shows exactly
            // zoomLevel.
            zoomState.value = zoomLevel
        }
        applyScaleToChild()

        // Flings are cancelled before the springs are reset, since they share the scroll value
        // holders.
        flingX.cancel()
        flingY.cancel()

        springX.run {
            cancel()
            setStartVelocity(0f)
            // The springs are left at rest on the canonical target, so syncScrollPosition puts
            // scrollX exactly on lastScrollX.
            spring.setFinalPosition(lastScrollX.toFloat())
            scrollXState.value = lastScrollX.toFloat()
        }
        springY.run {
            cancel()
            setStartVelocity(0f)
            spring.setFinalPosition(lastScrollY.toFloat())
            scrollYState.value = lastScrollY.toFloat()
        }

        syncScrollPosition()
    }

    /** Sends the current scale to all CanvasChildren. */
    fun notifyScaleListeners() {
        // Direct CanvasChild children are notified first, then the registered listeners. Iterating
        // the CopyOnWriteArrayList tolerates listeners being added or removed during notification.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is CanvasChild) {
                child.applyScale(this, currentScale)
            }
        }
        for (listener in scaleListeners) {
            listener.applyScale(this, currentScale)
        }
    }

    /** Sends the visible bounds to all CanvasChildren. */
    fun notifyLayoutListeners() {
        // Each CanvasChild child and each registered listener gets its bounds through
        // layoutOverlay.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is CanvasChild) {
                layoutOverlay(child)
            }
        }
        for (listener in layoutListeners) {
            layoutOverlay(listener)
        }
    }

    /** Dispatches the current scroll position to all scroll listeners. */
    fun notifyScrollListeners() {
        // Every ScrollListener child is notified, then the listener list, each with the displayed
        // scrollX and scrollY.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ScrollListener) {
                notifyScrollListener(child)
            }
        }
        for (listener in scrollListeners) {
            notifyScrollListener(listener)
        }
    }

    fun notifyScrollListener(listener: ScrollListener) {
        listener.onCanvasScroll(this, scrollX, scrollY)
    }

    /**
     * Sends the viewport in content coordinates to a child: once as currently shown,
     * once for the clamped scroll position and zoom level.
     */
    fun layoutOverlay(child: CanvasChild) {
        // The first rect is the viewport as shown right now: the displayed scale and actual
        // scrollX, with the padding excluded when clipToPadding is set.
        val childLeftX = if (clipToPadding) paddingLeft.toFloat() else 0f
        val unscaledLeft = toContentX(childLeftX, currentScale, scrollX).roundToInt()

        val childTopY = if (clipToPadding) paddingTop.toFloat() else 0f
        val unscaledTop = toContentY(childTopY, currentScale, scrollY).roundToInt()

        val childRightX = (width - if (clipToPadding) paddingRight else 0).toFloat()
        val unscaledRight = toContentX(childRightX, currentScale, scrollX).roundToInt()

        val childBottomY = (height - if (clipToPadding) paddingBottom else 0).toFloat()
        val unscaledBottom = toContentY(childBottomY, currentScale, scrollY).roundToInt()

        val x = if (clipToPadding) paddingLeft.toFloat() else 0f
        val y = if (clipToPadding) paddingTop.toFloat() else 0f

        // The second rect is where the viewport settles: the target zoom and canonical scroll
        // clamped to bounds. A child can compare the two during an animation.
        val windowLeft = toContentX(x, currentZoom, clampedScrollX).roundToInt()
        val windowTop = toContentY(y, currentZoom, clampedScrollY).roundToInt()
        val windowRight = toContentX(
            (width - (if (clipToPadding) paddingRight else 0)).toFloat(),
            currentZoom,
            clampedScrollX,
        ).roundToInt()
        val windowBottom = toContentY(
            (height - (if (clipToPadding) paddingBottom else 0)).toFloat(),
            currentZoom,
            clampedScrollY,
        ).roundToInt()

        child.layoutWithBounds(
            this,
            unscaledLeft,
            unscaledTop,
            unscaledRight,
            unscaledBottom,
            windowLeft,
            windowTop,
            windowRight,
            windowBottom,
        )
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // The wheel state lives on touchHandler, and the zoom settings are read from the canvas it
        // holds.
        val handler = touchHandler.handler
        val canvas = touchHandler.canvas

        // Only mouse wheel scrolling is handled here; it zooms.
        if (!touchHandler.touchDown &&
            canvas.zoomEnabled &&
            event.source and InputDevice.SOURCE_CLASS_POINTER != 0 &&
            event.action == MotionEvent.ACTION_SCROLL
        ) {
            // The first wheel event of a burst stops all animations and makes the displayed state
            // canonical. It then restarts the per-burst multiplier at 1.
            if (!touchHandler.flinging) {
                if (!canvas.allowZoom) return false
                touchHandler.flinging = true

                resetAnimations(canvas)

                touchHandler.baseScale = 1f
            }
            // Message 1 ends the wheel zoom once the wheel stays idle.
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(
                1,
                canvas.wheelZoomTimeout,
            )

            val scrollAmount = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
            // Each notch multiplies or divides by wheelZoomStep. For example, three notches up
            // from 1 give 1.2^3 = 1.728.
            touchHandler.baseScale *= if (scrollAmount < 0) {
                1f / canvas.wheelZoomStep
            } else {
                canvas.wheelZoomStep
            }

            val oldZoom = canvas.zoomLevel
            // Beyond the scale limits the zoom is squashed logarithmically, not cut off, so the
            // wheel can briefly over-zoom.
            val presetZoom = logClampScale(
                canvas,
                touchHandler.pinchScale * touchHandler.baseScale,
                canvas.minScale,
                canvas.maxScale,
            )
            // zoomLevel is set directly, not through applyZoom, so applyScaleToChild's ratio shows
            // it without animation.
            if (presetZoom != canvas.zoomLevel) {
                canvas.zoomLevel = presetZoom
                canvas.applyScaleToChild()
            }

            val newZoom = canvas.zoomLevel

            // Keep the content point under the mouse pointer in place.
            val oldScrollX = touchHandler.panX
            val oldScrollY = touchHandler.panY
            // Converts the pointer position to content at the old zoom and scroll, then computes
            // the scroll that puts that point under the pointer at the new zoom.
            touchHandler.panX = canvas.toContentX(event.x, oldZoom, oldScrollX.roundToInt()) * newZoom -
                event.x +
                canvas.paddingLeft
            touchHandler.panY = canvas.toContentY(event.y, oldZoom, oldScrollY.roundToInt()) * newZoom -
                event.y +
                canvas.paddingTop

            // overScrollBy applies the change with the touch damping, because touchEvent is true.
            // The maximum overscroll is unlimited, so only that damping limits it.
            canvas.overScrollBy(
                (touchHandler.panX - oldScrollX).roundToInt(),
                (touchHandler.panY - oldScrollY).roundToInt(),
                oldScrollX.roundToInt(),
                oldScrollY.roundToInt(),
                (canvas.maxHorizontalScroll(newZoom) - canvas.minHorizontalScroll(newZoom)).roundToInt(),
                (canvas.maxVerticalScroll(newZoom) - canvas.minVerticalScroll(newZoom)).roundToInt(),
                Int.MAX_VALUE,
                Int.MAX_VALUE,
                true,
            )

            return true
        }

        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Interception is also decided by touchHandler, so a drag that starts on a child can be
        // taken over for scrolling.
        return super.onInterceptTouchEvent(ev) || touchHandler.handleTouch(ev)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Remember the content point at the center, to keep it there.
        val childCenterXInContent = toContentX(
            centerXInView,
            currentZoom,
            clampedScrollX,
        ) + ((contentView?.layoutParams as CanvasLayoutParams?)?.baseX ?: 0f)
        val childCenterYInContent = toContentY(
            centerYInView,
            currentZoom,
            clampedScrollY,
        ) + ((contentView?.layoutParams as CanvasLayoutParams?)?.baseY ?: 0f)

        // Overlays are laid out at the origin with their measured sizes, then shifted by
        // offsetChildren to follow the scroll.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== contentView) child.layout(0, 0, child.measuredWidth, child.measuredHeight)
        }
        offsetChildren()

        val child = contentView
        if (child == null) {
            // Without content only the scale bounds are reset, which sets both limits to 1.
            // Notifications are skipped.
            updateScaleBounds()
            return
        }

        val childLeft = paddingLeft
        val childTop = paddingTop
        child.layout(
            childLeft,
            childTop,
            childLeft + child.measuredWidth,
            childTop + child.measuredHeight,
        )
        updateScaleBounds()

        // The zoom spring treats changes below 0.2% of the minimum scale as invisible. For
        // example, minScale 0.5 gives 0.001.
        springZoom.setMinimumVisibleChange(minScale * 0.002f)

        val keepState = pendingState
        val childParams = child.layoutParams as CanvasLayoutParams?
        if (keepState != null) {
            when (keepState) {
                is KeepCenterState -> {
                    // The saved center is in canvas coordinates, so the child's current x and y
                    // are subtracted to get content coordinates.
                    applyZoom(keepState.childScale)
                    centerOn(
                        keepState.childCenterX - (childParams?.x ?: 0f),
                        keepState.childCenterY - (childParams?.y ?: 0f),
                        keepState.insidePadding,
                    )
                }
                is KeepVisibleState -> zoomToRectCoords(
                    keepState.visibleRect.left - (childParams?.x ?: 0f),
                    keepState.visibleRect.top - (childParams?.y ?: 0f),
                    keepState.visibleRect.right - (childParams?.x ?: 0f),
                    keepState.visibleRect.bottom - (childParams?.y ?: 0f),
                    keepState.insidePadding,
                )
            }

            // Applying the state cleared it; keep it until the next explicit scroll or zoom.
            pendingState = keepState
            needsInitialPosition = false
        } else if (needsInitialPosition) {
            // The child needs a size before it can be positioned.
            if (child.width > 0 && child.height > 0) {
                val position = initialPosition
                // A NestedScrollTarget positions itself only when no initialPosition is set.
                // Otherwise the set function runs, with TeamFunction(13) as the default.
                if (position == null && child is NestedScrollTarget) {
                    child.applyInitialPosition(this)
                } else {
                    (position ?: TeamFunction(13)).invoke(this, child)
                }

                // The flag is only cleared once the child had a size, so a zero-size child is
                // positioned on a later layout.
                needsInitialPosition = false
            }
        } else {
            // Re-clamp the zoom level, in case the bounds changed.
            applyZoom(zoomLevel.coerceIn(minScale, maxScale))

            // Keep the same content point centered.
            if (childParams != null) {
                // Subtracting the new x and y keeps the same canvas point centered when the
                // child's canvas position changed. For example, center 300 with baseX 0 and new x
                // 50 centers on content 250.
                centerOn(
                    childCenterXInContent - childParams.x,
                    childCenterYInContent - childParams.y,
                    clipToPadding,
                )
            }
        }

        if (childParams != null) {
            // The current position becomes the base, so the next layout measures movement from
            // here.
            childParams.baseX = childParams.x
            childParams.baseY = childParams.y
        }

        // All three notifications run after every content layout, so children see the new scale,
        // bounds and scroll.
        notifyScaleListeners()
        notifyLayoutListeners()
        notifyScrollListeners()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        // With both dimensions unbounded, the view ends up at the content's own size.
        if (mode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            Timber.i("Having a CanvasView in an unbound layout makes no sense. Will comply anyway.")
        }

        val child = contentView
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val childWidthSpec = when {
            // WRAP_CONTENT and unbounded MATCH_PARENT let the child choose its size. A bounded
            // MATCH_PARENT fills the inner width exactly. A fixed size is used exactly.
            child.layoutParams.width == LayoutParams.WRAP_CONTENT -> UNSPECIFIED_SPEC
            child.layoutParams.width == LayoutParams.MATCH_PARENT -> when (mode) {
                MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(
                    width - paddingLeft - paddingRight,
                    MeasureSpec.EXACTLY,
                )
                MeasureSpec.UNSPECIFIED -> UNSPECIFIED_SPEC
                MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(
                    width - paddingLeft - paddingRight,
                    MeasureSpec.EXACTLY,
                )
                else -> throw IllegalArgumentException("Unknown width mode $mode")
            }
            else -> MeasureSpec.makeMeasureSpec(child.layoutParams.width, MeasureSpec.EXACTLY)
        }

        val childHeightSpec = when {
            // Same rules for the height, using the inner height.
            child.layoutParams.height == LayoutParams.WRAP_CONTENT -> UNSPECIFIED_SPEC
            child.layoutParams.height == LayoutParams.MATCH_PARENT -> when (heightMode) {
                MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(
                    height - paddingTop - paddingBottom,
                    MeasureSpec.EXACTLY,
                )
                MeasureSpec.UNSPECIFIED -> UNSPECIFIED_SPEC
                MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(
                    height - paddingTop - paddingBottom,
                    MeasureSpec.EXACTLY,
                )
                else -> throw IllegalArgumentException("Unknown height mode $heightMode")
            }
            else -> MeasureSpec.makeMeasureSpec(child.layoutParams.height, MeasureSpec.EXACTLY)
        }
        child.measure(childWidthSpec, childHeightSpec)
        val childWidth = child.measuredWidth
        val childHeight = child.measuredHeight
        // A zero dimension would make the ratio 0 or infinite, so a ratio of 1 is used instead.
        val aspectRatio = if (childWidth == 0 || childHeight == 0) {
            1f
        } else {
            childWidth / childHeight.toFloat()
        }

        // Follow the content's aspect ratio within the given constraints.
        when (mode) {
            MeasureSpec.AT_MOST -> when (heightMode) {
                // With both axes bounded, the view shrinks to the content's aspect ratio and is
                // never larger than the content. For example, 800x600 at most with a 400x400
                // child: 1.33 > 1, so height = 400 and width = 400.
                MeasureSpec.AT_MOST -> if (width / height.toFloat() > aspectRatio) {
                    height = min(childHeight, height)
                    width = (height * aspectRatio).roundToInt()
                } else {
                    width = min(childWidth, width)
                    height = (width / aspectRatio).roundToInt()
                }
                MeasureSpec.UNSPECIFIED -> {
                    width = min(childWidth, width)
                    height = (width / aspectRatio).roundToInt()
                }
                MeasureSpec.EXACTLY -> {
                    // A fixed height determines the width, capped by the available width.
                    width = min((height * aspectRatio).roundToInt(), width)
                }
                else -> {
                    throw IllegalArgumentException()
                }
            }
            MeasureSpec.UNSPECIFIED -> when (heightMode) {
                MeasureSpec.AT_MOST -> {
                    height = min(childHeight, height)
                    width = (height * aspectRatio).roundToInt()
                }
                MeasureSpec.UNSPECIFIED -> {
                    // Fully unbounded, the view takes the content's measured size.
                    width = childWidth
                    height = childHeight
                }
                MeasureSpec.EXACTLY -> {
                    width = (height * aspectRatio).roundToInt()
                }
                else -> {
                    throw IllegalArgumentException()
                }
            }
            MeasureSpec.EXACTLY -> when (heightMode) {
                MeasureSpec.AT_MOST -> {
                    // A fixed width determines the height, capped by the available height.
                    height = min((width / aspectRatio).roundToInt(), height)
                }
                MeasureSpec.UNSPECIFIED -> {
                    height = (width / aspectRatio).roundToInt()
                }
                // Both sizes are fixed, so the given size is used.
                MeasureSpec.EXACTLY -> {
                }
                else -> {
                    throw IllegalArgumentException()
                }
            }
            else -> throw IllegalArgumentException()
        }

        // The content is only grown, never shrunk: the axis where it is short of the viewport
        // ratio is extended. For example, a 400x400 child in an 800x400 viewport (ratio 2) is
        // re-measured at 800x400.
        if (fillViewport && width > 0 && height > 0 && childWidth > 0 && childHeight > 0) {
            // Grow the content so that it matches the aspect ratio of the viewport.
            val targetWidth = width - if (clipToPadding) paddingLeft + paddingRight else 0
            val targetHeight = height - if (clipToPadding) paddingTop + paddingBottom else 0
            val viewportRatio = targetWidth / targetHeight.toFloat()
            val altWidth: Int
            val altHeight: Int
            if (aspectRatio > viewportRatio) {
                altWidth = childWidth
                altHeight = (childWidth / viewportRatio).roundToInt()
            } else {
                altWidth = (childHeight * viewportRatio).roundToInt()
                altHeight = childHeight
            }
            // The second measure only happens when the size would change, avoiding a redundant
            // measure pass for the child.
            if (altWidth != childWidth || altHeight != childHeight) {
                val altWidthSpec = MeasureSpec.makeMeasureSpec(altWidth, MeasureSpec.EXACTLY)
                val altHeightSpec = MeasureSpec.makeMeasureSpec(altHeight, MeasureSpec.EXACTLY)
                child.measure(altWidthSpec, altHeightSpec)
            }
        }

        setMeasuredDimension(width, height)

        // All other children fill the viewport.
        val maxWidth = measuredWidth - if (clipToPadding) paddingLeft + paddingRight else 0
        val maxHeight = measuredHeight - if (clipToPadding) paddingTop + paddingBottom else 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== contentView) {
                val maxWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
                val maxHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
                child.measure(maxWidthSpec, maxHeightSpec)
            }
        }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // overScrollBy calls this with the already clamped and damped position, which becomes the
        // new canonical scroll.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        awakenScrollBars()

        lastScrollX = scrollX
        lastScrollY = scrollY

        // The spring offset is still added, so if a spring is mid-animation the displayed scroll
        // differs from these values until it settles.
        syncScrollPosition()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a NestedState or null is accepted; any other Parcelable throws
        // IllegalArgumentException.
        require(state == null || state is NestedState)
        val nestedState = state as NestedState?
        super.onRestoreInstanceState(nestedState?.parentParcel)
        if (nestedState != null) {
            // The content state is not applied here because the view may not be laid out yet.
            // onLayout picks it up from pendingState.
            pendingState = nestedState.childState
        }

        // The state is applied on the next layout.
        requestLayout()
    }

    /**
     * The view's own state is wrapped in a NestedState together with a state describing what is
     * visible.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val parentState = super.onSaveInstanceState()

        // A state that was not applied yet is saved as it is.
        val borrowedChildState = pendingState ?: run check@{
            // Without content there is nothing to describe, so null is saved as the child state.
            val child = contentView ?: return@check null

            // The cast is not nullable, so content without layout params throws here.
            val childParams = child.layoutParams as CanvasLayoutParams
            // Mode 1 saves the target zoom and the canvas point at the viewport center. Mode 2
            // saves the visible rect. Both add baseX and baseY so they survive a change of the
            // child's position.
            return@check when (resizeMode and 0xff) {
                1 -> {
                    val zoom = currentZoom
                    val centerX = if (usesPaddingCenter) {
                        val horizontalPadding = paddingLeft.toFloat()
                        horizontalPadding + (width - paddingLeft - paddingRight) / 2f
                    } else {
                        width / 2f
                    }
                    val contentCenterX = toContentX(centerX, currentZoom, clampedScrollX) + childParams.baseX
                    val centerY = if (usesPaddingCenter) {
                        val verticalPadding = paddingTop.toFloat()
                        verticalPadding + (height - paddingTop - paddingBottom) / 2f
                    } else {
                        height / 2f
                    }
                    val contentCenterY = toContentY(centerY, currentZoom, clampedScrollY) + childParams.baseY

                    KeepCenterState(
                        zoom,
                        contentCenterX,
                        contentCenterY,
                        usesPaddingCenter,
                    )
                }
                2 -> KeepVisibleState(
                    visibleRect(this, usesPaddingCenter).apply { offset(childParams.baseX, childParams.baseY) },
                    usesPaddingCenter,
                )
                else -> throw AssertionError()
            }
        }

        return NestedState(
            parentState,
            borrowedChildState,
        )
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        offsetChildren()
        notifyLayoutListeners()
        notifyScrollListeners()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val child = contentView
        // Both the old and new sizes and the content size must be positive. A first layout (old
        // size 0) or an empty content keeps nothing.
        if (child == null || oldw <= 0 || oldh <= 0 || w <= 0 || h <= 0 || child.width <= 0 || child.height <= 0) {
            return
        }

        // Remember what was shown at the old size, to restore it on the next layout.
        val layoutParams = child.layoutParams as CanvasLayoutParams
        // An existing pendingState is kept, so several size changes before a layout all restore
        // what was shown first.
        pendingState = pendingState ?: when (resizeMode and 0xff) {
            1 -> {
                val zoom = currentZoom
                val centerX = if (usesPaddingCenter) {
                    val horizontalPadding = paddingLeft.toFloat()
                    // The center is computed from the old width, because the view already has its
                    // new size.
                    horizontalPadding + (oldw - paddingLeft - paddingRight) / 2f
                } else {
                    oldw / 2f
                }
                // The canonical zoomLevel and lastScrollX are used unclamped, since the clamped
                // getters would already use the new size.
                val contentCenterX = toContentX(centerX, zoomLevel, lastScrollX) + layoutParams.baseX
                val centerY = if (usesPaddingCenter) {
                    val verticalPadding = paddingTop.toFloat()
                    verticalPadding + (oldh - paddingTop - paddingBottom) / 2f
                } else {
                    oldh / 2f
                }
                val contentCenterY = toContentY(centerY, zoomLevel, lastScrollY) + layoutParams.baseY

                KeepCenterState(
                    zoom,
                    contentCenterX,
                    contentCenterY,
                    usesPaddingCenter,
                )
            }
            2 -> {
                // The corners of the old viewport, in canvas coordinates. zoomToRectCoords later
                // fits this rect into the new size.
                val left = if (usesPaddingCenter) paddingLeft.toFloat() else 0f
                val contentLeft = toContentX(left, zoomLevel, lastScrollX) + layoutParams.baseX
                val top = if (usesPaddingCenter) paddingTop.toFloat() else 0f
                val contentTop = toContentY(top, zoomLevel, lastScrollY) + layoutParams.baseY
                val right = if (usesPaddingCenter) (oldw - paddingRight).toFloat() else oldw.toFloat()
                val contentRight = toContentX(right, zoomLevel, lastScrollX) + layoutParams.baseX
                val bottom = if (usesPaddingCenter) (oldh - paddingBottom).toFloat() else oldh.toFloat()
                val contentBottom = toContentY(bottom, zoomLevel, lastScrollY) + layoutParams.baseY

                KeepVisibleState(
                    RectF(contentLeft, contentTop, contentRight, contentBottom),
                    usesPaddingCenter,
                )
            }
            else -> throw AssertionError()
        }
    }

    /**
     * All touch events this view receives are handled by touchHandler.
     */
    override fun onTouchEvent(event: MotionEvent) = touchHandler.handleActiveTouch(event)

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // A child that is both a NestedScrollTarget and a CanvasOverlay is rejected.
        val isScrollTarget = child is NestedScrollTarget
        if (isScrollTarget && child is CanvasOverlay) {
            throw IllegalArgumentException("A child cannot be both a child and an overlay")
        }
        // A plain child becomes the content only if there is none yet and it isn't an overlay.
        // Later plain children act as overlays.
        if (!isScrollTarget && (contentView != null || child is CanvasOverlay)) {
            return
        }
        // An explicit NestedScrollTarget replaces an auto-detected content view.
        if (contentView is NestedScrollTarget) {
            throw IllegalArgumentException("CanvasView can only have one child")
        }
        contentView = child
        // A new content view is placed by the initial position on its next layout.
        needsInitialPosition = true
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        if (contentView === child) {
            needsInitialPosition = true
            contentView = null
            // Fall back to the first child that is not an overlay.
            for (i in 0 until childCount) {
                val candidate = getChildAt(i)
                if (candidate !is CanvasOverlay) {
                    contentView = candidate
                    return
                }
            }
        }
    }

    /** Absolute maximum horizontal scroll. */
    val maxScrollX: Int get() = maxHorizontalScroll(currentZoom).roundToInt()

    /** Absolute maximum vertical scroll. */
    val maxScrollY: Int get() = maxVerticalScroll(currentZoom).roundToInt()

    /** Absolute minimum horizontal scroll. */
    val minScrollX: Int get() = minHorizontalScroll(currentZoom).roundToInt()

    public override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        rangeX: Int,
        rangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        touchEvent: Boolean,
    ): Boolean {
        val pendingX = scrollX + deltaX
        val pendingY = scrollY + deltaY

        // The bounds use zoomLevel, so wheel zoom, which sets zoomLevel directly, is checked
        // against the new zoom. The maximum is the minimum plus rangeX, not maxHorizontalScroll.
        val minimumX = minHorizontalScroll(zoomLevel).roundToInt()
        val maximumX = minimumX + rangeX
        val minimumY = minVerticalScroll(zoomLevel).roundToInt()
        val maximumY = minimumY + rangeY

        // Overscroll is allowed unless the mode is OVER_SCROLL_NEVER. With IF_CONTENT_SCROLLS it
        // needs a positive range on that axis.
        val useSpring = overScrollMode != View.OVER_SCROLL_NEVER && (
            overScrollMode != View.OVER_SCROLL_IF_CONTENT_SCROLLS || rangeX > 0
            )
        val modifiedX = if (useSpring) {
            // The pending position is limited to maxOverScrollX past either edge. Without
            // overscroll it is coerced into the bounds.
            if (pendingX - minimumX < -maxOverScrollX) {
                minimumX - maxOverScrollX
            } else if (pendingX - maximumX > maxOverScrollX) {
                maximumX + maxOverScrollX
            } else {
                pendingX
            }
        } else {
            pendingX.coerceIn(minimumX, maximumX)
        }
        // clampedX reports whether the maximum overscroll or the bounds cut the requested
        // position; the damping below does not count.
        val clampedX = modifiedX != pendingX
        val adjustedX = if (touchEvent) {
            // Overscrolling by touch meets increasing resistance.
            virtualToAndroid(
                modifiedX.toFloat(),
                resources.displayMetrics.widthPixels.toFloat(),
                minimumX.toFloat(),
                maximumX.toFloat(),
            ).roundToInt()
        } else {
            modifiedX
        }

        val useVerticalSpring = overScrollMode != View.OVER_SCROLL_NEVER && (
            overScrollMode != View.OVER_SCROLL_IF_CONTENT_SCROLLS || rangeY > 0
            )
        val modifiedY = if (useVerticalSpring) {
            if (pendingY - minimumY < -maxOverScrollY) {
                minimumY - maxOverScrollY
            } else if (pendingY - maximumY > maxOverScrollY) {
                maximumY + maxOverScrollY
            } else {
                pendingY
            }
        } else {
            pendingY.coerceIn(minimumY, maximumY)
        }
        val clampedY = modifiedY != pendingY
        val adjustedY = if (touchEvent) {
            // The vertical damping uses the screen height the same way.
            virtualToAndroid(
                modifiedY.toFloat(),
                resources.displayMetrics.heightPixels.toFloat(),
                minimumY.toFloat(),
                maximumY.toFloat(),
            ).roundToInt()
        } else {
            modifiedY
        }

        onOverScrolled(adjustedX, adjustedY, clampedX, clampedY)
        // The result is true if either axis was cut, as View.overScrollBy reports.
        return clampedX || clampedY
    }

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept)

        // A descendant took over the gesture, so stop handling it here.
        if (disallowIntercept && touchHandler.touchDown && touchHandler.hasTouch) {
            cancelGesture()
        }
    }

    /** Absolute minimum vertical scroll. */
    val minScrollY: Int get() = minVerticalScroll(currentZoom).roundToInt()

    override fun scrollTo(x: Int, y: Int) {
        // Every scrollTo, including the ones made by applyZoom and centerOn, drops a pending saved
        // or resize state.
        pendingState = null

        // Programmatic scrolls animate to the target.
        if (programmaticScrollDepth > 0) {
            // Programmatic targets are clamped to the bounds for the target zoom, then animated.
            // Listeners are told at once, and the springs update the display frame by frame.
            setScrollXAnimated(x.coerceIn(minScrollX, maxScrollX), Float.NaN)
            setScrollYAnimated(y.coerceIn(minScrollY, maxScrollY), Float.NaN)
            notifyLayoutListeners()
            notifyScrollListeners()
            return
        }

        // Immediate path: the canonical position is clamped and the touch handler's pan is
        // re-derived. syncScrollPosition then shows it, with any spring still in progress adding
        // its offset.
        lastScrollX = x.coerceIn(minScrollX, maxScrollX)
        lastScrollY = y.coerceIn(minScrollY, maxScrollY)
        touchHandler.computeClampedPanX()
        touchHandler.computeClampedPanY()

        syncScrollPosition()
    }

    /** Returns the viewport center within the local coordinate system. */
    val centerXInView: Float
        get() = if (clipToPadding) {
            // The center of the padded area when clipToPadding is set, otherwise of the whole
            // view. onLayout uses it to keep the same point centered.
            val horizontalPadding = paddingLeft.toFloat()
            horizontalPadding + (width - paddingLeft - paddingRight) / 2f
        } else {
            width / 2f
        }

    /** Returns the viewport center within the local coordinate system. */
    val centerYInView: Float
        get() = if (clipToPadding) {
            val verticalPadding = paddingTop.toFloat()
            verticalPadding + (height - paddingTop - paddingBottom) / 2f
        } else {
            height / 2f
        }

    /**
     * Returns whether the padding is excluded from the kept area,
     * which depends on [resizeMode].
     */
    val usesPaddingCenter: Boolean
        get() = when (resizeMode and 0xFF00) {
            // Mode 0 follows clipToPadding, 256 always excludes the padding, 512 always includes
            // it. The setter rejects any other value, so the AssertionError is unreachable.
            0 -> clipToPadding
            256 -> true
            512 -> false
            else -> throw AssertionError()
        }

    /** Returns the zoom level restricted to the scale limits. */
    val currentZoom
        get() = zoomLevel.coerceIn(minScale, maxScale)

    /** Returns the canonical scroll position, restricted to scroll bounds. */
    val clampedScrollX get() = lastScrollX.coerceIn(minScrollX, maxScrollX)

    /** Returns the canonical scroll position, restricted to scroll bounds. */
    val clampedScrollY get() = lastScrollY.coerceIn(minScrollY, maxScrollY)

    override fun generateLayoutParams(p: LayoutParams): LayoutParams = CanvasLayoutParams(p).apply {
        // Canvas positions, current and base, are copied only when the source already is
        // CanvasLayoutParams. Other params keep the defaults.
        if (p is CanvasLayoutParams) {
            x = p.x
            y = p.y
            baseX = p.baseX
            baseY = p.baseY
        }
    }

    companion object {
        /** Measure spec that leaves a dimension unconstrained. */
        @JvmField
        val UNSPECIFIED_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        /** Damps a position beyond [start]..[end] so that it approaches at most [area] past the edge. */
        @JvmStatic
        fun virtualToAndroid(virtual: Float, area: Float, start: Float, end: Float): Float {
            // Inside start..end the value is returned unchanged. Outside, only the distance past
            // the nearer edge is damped.
            val difference = when {
                virtual < start -> {
                    start - virtual
                }
                virtual > end -> {
                    virtual - end
                }
                else -> return virtual
            }
            // The damped distance grows toward area but never reaches it. For example, area 1000
            // and a difference of 1000 give (1 - 1/1.55) * 1000, about 355.
            val fixedDifference = (1f - 1f / (difference * 0.55f / area + 1f)) * area
            return if (virtual < start) {
                start - fixedDifference
            } else {
                end + fixedDifference
            }
        }

        /** Stops all animations and makes the current zoom and scroll position canonical. */
        @JvmStatic
        fun resetAnimations(view: CanvasView) {
            // The zoom spring is stopped before currentScale is read, so the scale used is the one
            // last shown.
            view.springZoom.apply {
                cancel()
                setStartVelocity(0f)
            }
            val scale = view.currentScale
            // The displayed scale becomes the target, with the spring at rest on it, so
            // applyScaleToChild keeps showing the same scale.
            view.zoomLevel = scale
            view.springZoom.spring.setFinalPosition(scale)
            view.zoomState.value = scale
            view.touchHandler.saveScaleBaseline()

            view.springX.run {
                cancel()
                setStartVelocity(0f)
            }
            // Flings and springs on both axes are stopped before the displayed scroll is read, so
            // no update callback changes it afterwards.
            view.flingX.cancel()
            view.springY.run {
                cancel()
                setStartVelocity(0f)
            }
            view.flingY.cancel()

            // The displayed scroll becomes canonical, and the spring's value and final position
            // both sit on it, so syncScrollPosition adds no offset.
            view.lastScrollX = view.scrollX
            view.springX.spring.setFinalPosition(view.lastScrollX.toFloat())
            view.scrollXState.value = view.lastScrollX.toFloat()
            view.lastScrollY = view.scrollY
            view.springY.spring.setFinalPosition(view.lastScrollY.toFloat())
            view.scrollYState.value = view.lastScrollY.toFloat()

            // The touch handler re-derives its pan values from the new canonical scroll.
            view.touchHandler.run {
                computeClampedPanX()
                computeClampedPanY()
            }
        }

        /** Inverse of [virtualToAndroid]. */
        @JvmStatic
        fun androidToVirtual(view: CanvasView, real: Float, screenSpan: Float, start: Float, end: Float): Float {
            val position = real

            // As in virtualToAndroid, positions inside start..end are returned unchanged.
            val difference = when {
                position < start -> start - position
                position > end -> position - end
                else -> return position
            }
            // Solves virtualToAndroid's formula for the original distance. For example, screenSpan
            // 1000 and a damped distance of 355 give (1/0.645 - 1) * 1000 / 0.55, about 1000.
            val fixedDifference = (1f / (1f - difference / screenSpan) - 1f) * screenSpan / 0.55f

            return if (position < start) {
                start - fixedDifference
            } else {
                fixedDifference + end
            }
        }

        /**
         * Returns the scale with the part beyond [start]..[end] logarithmically squashed.
         */
        @JvmStatic
        fun logClampScale(view: CanvasView, value: Float, start: Float, end: Float): Float {
            // The ratio measures how far past the limit the value is, and is always above 1. For
            // example, start 1 and value 0.5 give ratio 2.
            val ratio = when {
                value < start -> 1 / (value / start)
                value > end -> value / end
                else -> return value
            }
            // Adding log10 squashes the overshoot. For example, end 4 and value 8 give ratio 2, so
            // 1.301 * 4, about 5.2. Below the range, start 1 and value 0.5 give 1 / 1.301, about
            // 0.77.
            val unscaledRatio = 1f + log10(ratio)

            return if (value > end) {
                unscaledRatio * end
            } else {
                start / unscaledRatio
            }
        }

        /** Converts a horizontal canvas position to view coordinates. */
        @JvmStatic
        fun toViewX(view: CanvasView, x: Float): Float {
            // Uses the displayed scroll and scale, so the result is the current on-screen
            // position, which zoomAroundPoint needs before it changes anything.
            val childOffsetX = view.scrollX
            val effectiveZoomLevel = view.currentScale
            val childX = view.contentView?.left ?: 0
            // Inverse of toContentX at the displayed state. For example, x 65, scale 2, scroll 50
            // and child left 20 give 130 - 50 + 20 = 100.
            return x * effectiveZoomLevel - childOffsetX + childX
        }

        /** Converts a vertical canvas position to view coordinates. */
        @JvmStatic
        fun toViewY(view: CanvasView, y: Float): Float {
            val childOffsetY = view.scrollY
            val effectiveZoomLevel = view.currentScale
            val childY = view.contentView?.top ?: 0
            // Vertical counterpart of toViewX, using the displayed scrollY and the child's top.
            return y * effectiveZoomLevel - childOffsetY + childY
        }

        /** Returns the viewport in the canvas' coordinate system. */
        @JvmStatic
        fun visibleRect(view: CanvasView, insidePadding: Boolean): RectF = RectF().apply {
            // The viewport edges in view coordinates, inside the padding when insidePadding is
            // set.
            val left = if (insidePadding) view.paddingLeft.toFloat() else 0f
            val top = if (insidePadding) view.paddingTop.toFloat() else 0f
            val right = (
                view.width -
                    if (insidePadding) view.paddingRight else 0
                ).toFloat()
            // The bottom edge excludes paddingBottom only when insidePadding is set.
            val bottom = (
                view.height -
                    if (insidePadding) view.paddingBottom else 0
                ).toFloat()

            set(
                view.toContentX(left, view.currentZoom, view.clampedScrollX),
                view.toContentY(top, view.currentZoom, view.clampedScrollY),
                view.toContentX(right, view.currentZoom, view.clampedScrollX),
                view.toContentY(bottom, view.currentZoom, view.clampedScrollY),
            )
        }
    }
}
