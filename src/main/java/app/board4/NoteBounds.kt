package app.board4

import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Moves the four edges of [target] (a note view's frame, a grid drawable's cell range) through the
 * given properties, each edge on its own spring; an edge that is not animated jumps.
 */
class NoteBounds(
    val target: Any,
    val left: FloatPropertyCompat<Any>,
    val top: FloatPropertyCompat<Any>,
    val right: FloatPropertyCompat<Any>,
    val bottom: FloatPropertyCompat<Any>,
) {
    /** Smallest change the edge springs treat as visible; applies to springs made later too. */
    var minimumVisibleChange: Float = SpringAnimation.MIN_VISIBLE_CHANGE_PIXELS

    var leftAnimation: SpringAnimation? = null
    var topAnimation: SpringAnimation? = null
    var rightAnimation: SpringAnimation? = null
    var bottomAnimation: SpringAnimation? = null

    /**
     * Sets the four edges. They spring only when [animate] is set: left and right also need
     * [animateHorizontal], top and bottom [animateVertical] (an edge being dragged follows at once);
     * the others jump.
     */
    fun setFrame(left: Float, top: Float, right: Float, bottom: Float, animate: Boolean, animateHorizontal: Boolean, animateVertical: Boolean) {
        leftAnimation = moveEdge(leftAnimation, this.left, left, animate && animateHorizontal)
        rightAnimation = moveEdge(rightAnimation, this.right, right, animate && animateHorizontal)
        topAnimation = moveEdge(topAnimation, this.top, top, animate && animateVertical)
        bottomAnimation = moveEdge(bottomAnimation, this.bottom, bottom, animate && animateVertical)
    }

    /** Where each edge is going: a running spring's target, else the edge's value. */
    fun left(): Float = edge(leftAnimation, left)

    fun top(): Float = edge(topAnimation, top)

    fun right(): Float = edge(rightAnimation, right)

    fun bottom(): Float = edge(bottomAnimation, bottom)

    private fun edge(animation: SpringAnimation?, property: FloatPropertyCompat<Any>): Float =
        if (animation != null && animation.isRunning) animation.spring.finalPosition else property.getValue(target)

    /** Ends every running edge spring at its target. */
    fun jumpToCurrentState() {
        for (animation in listOf(leftAnimation, topAnimation, rightAnimation, bottomAnimation)) {
            if (animation != null && animation.isRunning) animation.skipToEnd()
        }
    }

    private fun moveEdge(animation: SpringAnimation?, property: FloatPropertyCompat<Any>, value: Float, animate: Boolean): SpringAnimation? {
        if (!animate) {
            animation?.cancel()
            property.setValue(target, value)
            animation?.spring?.finalPosition = value
            return animation
        }
        val spring = animation ?: SpringAnimation(target, property).apply {
            spring = SpringForce(value).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY).setStiffness(SpringForce.STIFFNESS_MEDIUM)
            setMinimumVisibleChange(minimumVisibleChange)
        }
        spring.animateToFinalPosition(value)
        return spring
    }
}
