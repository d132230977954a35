/*
 * Tracks the request job tied to one View and reacts when that View is attached to or detached
 * from a window. getRequest makes a fresh RequestJob, unless a re-attach has set restartPending,
 * in which case a main-thread call returns the stored job once. restart drops the job and clears
 * the delegate on the main dispatcher.
 */
package app.request

import android.os.Looper
import android.view.View
import androidx.lifecycle.LifecycleObserver
import coil.request.ViewTargetRequestDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ViewTargetTracker(val view: View) : View.OnAttachStateChangeListener {

    var job: RequestJob? = null
    var jobHandle: Job? = null
    var delegate: ViewTargetRequestDelegate? = null
    var restartPending = false

    @Synchronized
    fun restart() {
        jobHandle?.cancel()
        // Main.immediate runs this block at once when the caller is already on the main thread,
        // and otherwise posts it there.
        jobHandle = GlobalScope.launch(Dispatchers.Main.immediate) {
            delegate = null
        }
        job = null
    }

    @Synchronized
    fun getRequest(): RequestJob {
        // After a re-attach on the main thread the last request is handed out once more.
        val job = job
        if (job != null && Looper.myLooper() == Looper.getMainLooper()) {
            return if (restartPending) {
                restartPending = false
                job
            } else {
                // Cancelling jobHandle also stops a delegate-clearing block from restart that has
                // not run yet.
                jobHandle?.cancel()
                jobHandle = null
                RequestJob(1, view).also { this.job = it }
            }
        } else {
            jobHandle?.cancel()
            jobHandle = null
            return RequestJob(1, view).also { this.job = it }
        }
    }

    /** Called when [view] is attached to a window. */
    override fun onViewAttachedToWindow(view: View) {
        delegate?.apply {
            // This flag makes the next main-thread getRequest return the current job instead of a
            // new one.
            restartPending = true
            o.b(p)
        }
    }

    /** Called when [view] is detached from a window. */
    override fun onViewDetachedFromWindow(view: View) {
        delegate?.apply {
            s.cancel()
            if (q is LifecycleObserver) r.c(q as LifecycleObserver)
            r.c(this)
        }
    }
}
