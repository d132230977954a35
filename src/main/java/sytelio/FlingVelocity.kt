package sytelio

import androidx.dynamicanimation.animation.DynamicAnimation

private val velocityField = DynamicAnimation::class.java.getDeclaredField("mVelocity").apply { isAccessible = true }

/** The running animation's current velocity (DynamicAnimation keeps it in a package field). */
fun currentVelocity(animation: DynamicAnimation<*>): Float = velocityField.getFloat(animation)
