/*
 * Animates a view's alpha across a scene change. Both capture passes store the view's alpha under
 * one key, and createAnimator resets the end view to the start alpha before fading it to the end
 * alpha.
 */
package com.quaranix.postit.common.ui.plusbutton

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import com.google.android.gms.internal.measurement.ViewGeometry
import transitionprops.TransitionPropertyNames
import androidx.transition.TransitionValues

class AlphaTransition : Transition() {
    override fun captureEndValues(transitionValues: TransitionValues) {
        ViewGeometry.putTransitionValue(transitionValues, ALPHA_KEY, transitionValues.view.alpha)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        ViewGeometry.putTransitionValue(transitionValues, ALPHA_KEY, transitionValues.view.alpha)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // If the view is missing from either scene, the method returns null and no animation runs.
        if (startValues == null || endValues == null) {
            return null
        }

        val startAlpha = (ViewGeometry.getTransitionValue(startValues, ALPHA_KEY) as Number).toFloat()
        // The end scene already shows the end alpha, so setting the start value first stops the
        // view from jumping. The single-value animator below then reads this value back as its
        // starting point, for example fading from 0.2 to 1.
        endValues.view.alpha = startAlpha

        val endAlpha = (ViewGeometry.getTransitionValue(endValues, ALPHA_KEY) as Number).toFloat()
        return ObjectAnimator.ofFloat(
            endValues.view,
            View.ALPHA,
            endAlpha
        )
    }

    override fun getTransitionProperties(): Array<String> = TransitionPropertyNames.NAMES

    private companion object {
        private const val ALPHA_KEY = "com.quaranix.postit:AlphaTransition:alpha"
    }
}
