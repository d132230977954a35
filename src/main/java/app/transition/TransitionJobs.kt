/*
 * Exposes a transition's finish as a coroutine Job, which a listener added to the transition
 * completes when it ends or is cancelled.
 */
package app.transition

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/** A job that completes when this transition ends or is cancelled. */
fun Transition.awaitTransition(): CompletableJob {
    val job = Job()
    addListener(object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            job.complete()
        }

        // A cancel completes the job normally too, rather than cancelling it.
        override fun onTransitionCancel(transition: Transition) {
            job.complete()
        }
    })
    return job
}
