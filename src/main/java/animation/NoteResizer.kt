package animation

import android.view.View
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * A spring on one of [hostView]'s note dimensions: each frame's value is handed to [update] with the
 * view. Critically damped, so a resize settles without overshooting.
 */
fun <T : View> createNoteResizer(hostView: T, update: (T, Float) -> Unit): SpringAnimation =
    SpringAnimation(FloatValueHolder()).setSpring(
        SpringForce().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY).setStiffness(SpringForce.STIFFNESS_MEDIUM)
    ).addUpdateListener { _, value, _ -> update(hostView, value) }
