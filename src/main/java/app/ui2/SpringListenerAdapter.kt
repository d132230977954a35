/*
 * Forwards each spring frame's value to the listener together with the animator, dropping the
 * DynamicAnimation and the velocity that the callback supplies.
 */
package app.ui2

import androidx.dynamicanimation.animation.DynamicAnimation

/** Hands each frame of [animator]'s spring to [listener]. */
class SpringListenerAdapter(private val listener: AxisUpdateListener, private val animator: SpringAnimator) :
    DynamicAnimation.OnAnimationUpdateListener {
    override fun onAnimationUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
        listener.onUpdate(animator, value)
    }
}
