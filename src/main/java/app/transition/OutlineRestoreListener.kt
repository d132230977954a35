package app.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewOutlineProvider
import kotlin.jvm.internal.Ref

/**
 * Restores the outline provider and the translationZ of the view when the animation
 * ends or is cancelled, but only if [holder] is set.
 */
class OutlineRestoreListener(
    private val holder: Ref.BooleanRef,
    private val view: View,
    private val outlineProvider: ViewOutlineProvider?,
    private val translationZ: Float
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        // Cancellation restores the same way as a normal end.
        onAnimationEnd(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        // The flag is read when the animation ends, not when the listener is built, so it can
        // still be changed while the animation runs.
        if (holder.element) {
            view.outlineProvider = outlineProvider
            view.translationZ = translationZ
        }
    }
}
