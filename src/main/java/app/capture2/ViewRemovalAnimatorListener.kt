/*
 * Removes a view from its layout once its animation ends or is cancelled, then resumes the waiting
 * coroutine.
 */
package app.capture2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CancellableContinuation

class ViewRemovalAnimatorListener(
    private val layout: ConstraintLayout,
    val view: View,
    private val continuation: CancellableContinuation<Unit>
) : AnimatorListenerAdapter() {
    /**
     * Android calls onAnimationEnd after onAnimationCancel, so this flag limits removal and resume
     * to a single run; resuming the continuation twice would throw.
     */
    private var finished = false

    override fun onAnimationCancel(animation: Animator) {
        if (finished) return
        finished = true
        this.layout.removeView(view)
        continuation.resumeWith(Result.success<Unit>(Unit))
    }

    override fun onAnimationEnd(animation: Animator) {
        if (finished) return
        finished = true
        layout.removeView(view)
        continuation.resumeWith(Result.success(Unit))
    }
}
