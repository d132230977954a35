package app.ui2

import android.animation.ObjectAnimator
import android.util.FloatProperty
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Animates the given FloatProperty on the given target, scaling the base animation duration based on
 * how far the value needs to move.
 */
class SmoothValueAnimator(val target: Any?, val property: FloatProperty<Any?>) {
    var currentValue = 0f
    /**
     * Scales the animator's default duration by the distance to travel.
     */
    val animator = ObjectAnimator.ofFloat(target, property, 0f)
    var duration: Long = animator.duration
    fun animateTo(value: Float) {
        val endValue: Float? = property[target]
        // While running, the last requested target stands in as the start, so repeated calls with
        // the same value return early.
        val startValue = if (animator.isRunning) currentValue else endValue
        if (startValue == value) {
            return
        }
        currentValue = value
        // A distance of 0.5 with a base of 300 ms gives 150 ms.
        val distance = abs(value - endValue!!)
        animator.duration = (duration * distance).roundToLong()
        animator.cancel()
        // With a single value, the animation starts from the property's current value.
        animator.setFloatValues(value)
        animator.start()
    }
}
