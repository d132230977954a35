/*
 * Animates a view's scale between scenes. getScale is recorded at the start and at the end under
 * one key, and then X and Y scale are animated together from the start value to the end value.
 */
package com.quaranix.postit.common.ui.plusbutton

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import com.google.android.gms.internal.measurement.ViewGeometry
import androidx.transition.TransitionValues
import app.animation2.getScale
import app.animation2.setScale

class ScaleTransition : Transition() {
    override fun captureEndValues(transitionValues: TransitionValues) {
        ViewGeometry.putTransitionValue(transitionValues, SCALE_KEY, transitionValues.view.getScale())
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        ViewGeometry.putTransitionValue(transitionValues, SCALE_KEY, transitionValues.view.getScale())
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null) {
            return null
        }

        // A missing or null start value returns no animator, and so does a missing end value
        // below.
        val startScale = ViewGeometry.getTransitionValue(startValues, SCALE_KEY) as Float? ?: return null

        if (endValues == null) {
            return null
        }

        val endScale = ViewGeometry.getTransitionValue(endValues, SCALE_KEY) as Float? ?: return null

        // Shows the start scale at once, so the view does not appear at its end scale before the
        // animators begin, for example during a start delay.
        endValues.view.setScale(startScale)

        // Both axes run in one set, so they stay in step and finish together.
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(endValues.view, View.SCALE_X, startScale, endScale),
            ObjectAnimator.ofFloat(endValues.view, View.SCALE_Y, startScale, endScale)
        )

        return set
    }

    private companion object {
        private const val SCALE_KEY = "com.quaranix.postit:ScaleTransition:scale"
    }
}
