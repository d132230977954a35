/*
 * Fades a button's text by applying the animator's current value, on each frame, as the alpha of
 * the flat gray button text color.
 */
package notedetails

import android.animation.ValueAnimator
import android.graphics.Color
import com.google.android.material.button.MaterialButton
import com.quaranix.postit.R

class TextColorAnimatorListener(
    val button: MaterialButton,
    val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val color = button.context.getColor(R.color.colorOnFlatGrayButton)
        val animatedValue = animator.animatedValue
        // The animator must produce Int values, used as alpha from 0 to 255, while the color's RGB
        // parts stay fixed.
        val opacity = animatedValue as Int
        val argb = Color.argb(opacity, Color.red(color), Color.green(color), Color.blue(color))
        button.setTextColor(argb)
    }
}
