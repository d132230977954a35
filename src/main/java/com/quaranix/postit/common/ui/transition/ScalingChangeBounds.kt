/*
 * Animates a view between where it sits on screen in the start scene and in the end scene. It
 * scales, moves and rotates the view so that its start bounds land on its end bounds.
 * captureValues records each laid-out, visible view's rotation and local bounds, plus those bounds
 * scaled by every ancestor's scale and offset by the view's unrotated screen location.
 * createAnimator resets the view to rotation 0 and scale 1 and optionally moves it into the scene
 * root's overlay. It then sets scale, translation and rotation to the start state and animates
 * them to the end state, with the position following the path motion.
 */
package com.quaranix.postit.common.ui.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import viewutil.getScale
import viewutil.setScale
import appsupport.MathUtils
import app.support.AppUtils
import androidx.transition.PathMotion
import androidx.transition.PatternPathMotion
import androidx.transition.TransitionValues
import transitions.RectProvider
import app.transition.ScalingChangeBoundsListener
import app.ui2.TopLeftProperty

/**
 * A change-bounds style transition that works from screen space to screen space. For a view that is laid out and
 * visible in both scenes it animates the scale, the position (along the path of the path motion) and the rotation
 * from the start bounds to the end bounds, optionally moving the view into the scene root's overlay while it
 * animates.
 */
class ScalingChangeBounds(
    /** This option reparents the view to the scene root's overlay */
    val reparent: Boolean = true,
    /** This option supports a view rotating */
    val allowRotation: Boolean = true,
    pathMotion: PathMotion = PatternPathMotion(),
) : androidx.transition.Transition() {

    init {
        // createAnimator reads this back through pathMotion to build the movement path.
        setPathMotion(pathMotion)
    }

    override fun getTransitionProperties(): Array<String> {
        // Transition compares only these keys to decide whether the view changed; the view-bounds
        // entry is stored but not compared.
        return Companion.transitionProperties
    }

    /**
     * Captures the values in the start or end scene and fills in the values map
     * supplied by the caller.
     */
    private fun captureValues(transitionValues: TransitionValues) {
        val view = transitionValues.view
        // Views that are not laid out or not visible get no values, so createAnimator returns null
        // for them.
        if (!view.isLaidOut) {
            return
        }
        if (view.visibility != View.VISIBLE) {
            return
        }

        // A RectProvider supplies its own bounds; any other view uses its full size from the
        // origin.
        val bounds = if (view is RectProvider) {
            (view as RectProvider).bounds()
        } else {
            RectF(0f, 0f, view.width.toFloat(), view.height.toFloat())
        }
        if (!allowRotation) {
            val angle = AppUtils.normalizeDegreesInt(AppUtils.roundToIntStep(MathUtils.roundToInt(view.rotation), 90))
            // When the helpers yield an angle that is not a multiple of 180, width and height are
            // swapped about the same center. For example, (0, 0, 200, 100) with center (100, 50)
            // becomes (50, -50, 150, 150).
            if ((angle % 180) != 0) {
                val centerX = bounds.centerX()
                val centerY = bounds.centerY()
                val w = bounds.width()
                val h = bounds.height()
                bounds.right = bounds.left + h
                bounds.bottom = bounds.top + w
                bounds.offset(centerX - bounds.centerX(), centerY - bounds.centerY())
            }
        }

        val rotation = view.rotation

        // The location is read with rotation temporarily at 0 so it describes the unrotated frame,
        // and the rotation is restored right after.
        view.rotation = 0f
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        view.rotation = rotation

        var parent = view as View?
        var scaleX = 1f
        var scaleY = 1f
        // Multiplies the scales of the view and each of its View ancestors; the walk stops at the
        // first parent that is not a View.
        while (parent != null) {
            scaleX *= parent.scaleX
            scaleY *= parent.scaleY
            val p = parent.parent
            parent = if (p is View) p else null
        }

        transitionValues.values[PROPNAME__ROTATION] = rotation
        transitionValues.values[PROPNAME_VIEW_BOUNDS] = bounds

        val screenBounds = RectF(bounds)
        // Bounds are scaled before they are offset. For example, (0, 0, 200, 100) with a combined
        // scale of 0.5 at screen (40, 60) gives (40, 60, 140, 110).
        screenBounds.set(screenBounds.left * scaleX, screenBounds.top * scaleY, screenBounds.right * scaleX, screenBounds.bottom * scaleY)
        screenBounds.offset(location[0].toFloat(), location[1].toFloat())

        transitionValues.values[PROPNAME_SCREEN_BOUNDS] = screenBounds
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // Both scenes must have captured values, so views that only appear or only disappear are
        // not animated.
        if (startValues == null || endValues == null) {
            return null
        }

        val startBounds = startValues.values[PROPNAME_SCREEN_BOUNDS] as RectF? ?: return null
        val endBounds = endValues.values[PROPNAME_SCREEN_BOUNDS] as RectF? ?: return null

        val rotation = startValues.values[PROPNAME__ROTATION] as Float? ?: 0f
        val endRotation = endValues.values[PROPNAME__ROTATION] as Float? ?: 0f

        val view = endValues.view
        val viewBounds = endValues.values[PROPNAME_VIEW_BOUNDS] as RectF

        val endWidth = viewBounds.width()
        val endHeight = viewBounds.height()
        // A zero end size would make the scale ratios below divide by zero.
        if (endWidth == 0f || endHeight == 0f) return null

        val initialScale = getScale(view)

        // This is read before reparenting, because adding the view to the overlay changes
        // view.parent.
        val parent = view.parent as ViewGroup

        // The location read next is taken at rotation 0 and scale 1, the same state in which the
        // local bounds were measured.
        view.rotation = 0f
        setScale(view, 1f)

        val location = IntArray(2)
        view.getLocationOnScreen(location)

        if (reparent) {
            sceneRoot.overlay.add(view)

            // Adjust position to maintain the same location on screen
            val sceneRootLocation = IntArray(2)
            sceneRoot.getLocationOnScreen(sceneRootLocation)
            val left = sceneRootLocation[0]
            val top = sceneRootLocation[1]
            val viewParentLocation = IntArray(2)
            val viewParent = view.parent as View
            viewParent.getLocationOnScreen(viewParentLocation)
            val oldLeft = viewParentLocation[0]
            val oldTop = viewParentLocation[1]
            val viewLocation = IntArray(2)
            view.getLocationOnScreen(viewLocation)
            // The shift cancels the move caused by entering the overlay, minus any gap between the
            // scene root's and the new parent's screen positions. For example, an old x of 300, a
            // new x of 100 and equal parent positions give dx 200.
            val dx = location[0] - viewLocation[0] - (left - oldLeft)
            val dy = location[1] - viewLocation[1] - (top - oldTop)
            view.offsetLeftAndRight(dx)
            view.offsetTopAndBottom(dy)
        }

        // Maps the local size onto the start screen size; a 200-wide view with 100-wide start
        // bounds starts at scaleX 0.5.
        view.scaleX = startBounds.width() / endWidth.toFloat()
        view.scaleY = startBounds.height() / endHeight.toFloat()
        // Moves the view's center (its location plus the center of its local bounds) onto the
        // center of the start bounds.
        view.translationX = startBounds.centerX() - (location[0] + viewBounds.centerX())
        view.translationY = startBounds.centerY() - (location[1] + viewBounds.centerY())

        val startRotation: Float
        if (allowRotation) {
            // Start from the angle closest to the end rotation
            var delta = (rotation - endRotation) % 360
            if (delta > 180f) {
                delta -= 360
            } else if (delta < -180f) {
                delta += 360
            }
            startRotation = delta + endRotation
        } else {
            // Without rotation support the angle stays at the end rotation throughout.
            startRotation = endRotation
        }

        view.rotation = startRotation

        // Offsets from the laid-out location to the end bounds' center, computed the same way as
        // the start translation.
        val endCenterX = (endBounds.centerX() - (location[0] + viewBounds.centerX()))
        val endCenterY = (endBounds.centerY() - (location[1] + viewBounds.centerY()))

        // view.x and view.y already include the start translation set above.
        val startPosition = floatArrayOf(view.x, view.y)
        val endPosition = floatArrayOf(view.left + endCenterX, view.top + endCenterY)

        val path = pathMotion.getPath(startPosition[0], startPosition[1], endPosition[0], endPosition[1])

        val set = AnimatorSet()

        // The scale animators have only end values, so each starts from the scale just set on the
        // view.
        val animatorWidth = ObjectAnimator.ofFloat(view, View.SCALE_X, endBounds.width() / endWidth.toFloat())
        val animatorHeight = ObjectAnimator.ofFloat(view, View.SCALE_Y, endBounds.height() / endHeight.toFloat())
        // Drives the top-left corner along the path; with a null converter the path's points are
        // applied as they are.
        val locationAnimator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofObject(
                TopLeftProperty.TOP_LEFT,
                null as android.animation.TypeConverter<android.graphics.PointF, android.graphics.PointF>?,
                path
            )
        )
        val rotationAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, endRotation)
        set.playTogether(animatorWidth, animatorHeight, locationAnimator, rotationAnimator)

        // The listener gets the parent from before any reparenting, the earlier scale and the end
        // rotation.
        set.addListener(ScalingChangeBoundsListener(this, view, parent, initialScale, endRotation))
        return set
    }

    companion object {

        /**
         * The keys carry the package and class name so they stay apart from other transitions'
         * entries in the shared values map.
         */
        private const val PROPNAME_SCREEN_BOUNDS = "com.quaranix.postit:ScalingChangeBounds:screenBounds"
        private const val PROPNAME__ROTATION = "com.quaranix.postit:ScalingChangeBounds:rotation"
        private const val PROPNAME_VIEW_BOUNDS = "com.quaranix.postit:ScalingChangeBounds:viewBounds"

        private val transitionProperties = arrayOf(
            PROPNAME_SCREEN_BOUNDS,
            PROPNAME__ROTATION
        )
    }
}
