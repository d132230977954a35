package grid

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation

/** Redraws [view] on each frame of one of its springs ([kind] names which: 0 primary, 1 secondary). */
class ScaleAnimationListener(private val view: View, private val kind: Int) : DynamicAnimation.OnAnimationUpdateListener {
    override fun onAnimationUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
        view.invalidate()
    }
}
