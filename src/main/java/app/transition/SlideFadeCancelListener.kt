/*
 * On cancel, snaps the view to the end state of a slide-fade. When showing, that is scale 1, no
 * translation and opaque. When hiding, it is the start scale and translation and transparent.
 */
package app.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.animation2.setScale

class SlideFadeCancelListener(
    private val view: View,
    private val show: Boolean,
    private val startScale: Float,
    private val startTranslationX: Float,
    private val startTranslationY: Float
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        view.setScale(if (show) 1.0f else startScale)
        view.translationX = if (show) 0.0f else startTranslationX
        view.translationY = if (show) 0.0f else startTranslationY
        view.alpha = if (!show) 0.0f else 1.0f
    }
}
