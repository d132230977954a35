package app.capture2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CancellableContinuation

/**
 * Both cancel and end remove the view and resume the waiting coroutine, so the caller continues
 * either way.
 */
class ViewRemovalAnimatorListener(
    private val layout: ConstraintLayout,
    val view: View,
    private val continuation: CancellableContinuation<Unit>
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        this.layout.removeView(view)
        continuation.resumeWith(Result.success<Unit>(Unit))
    }

    override fun onAnimationEnd(animation: Animator) {
        layout.removeView(view)
        continuation.resumeWith(Result.success(Unit))
    }
}
