/*
 * Packs many small jobs into one Runnable. On each run, type picks a branch, and first and second
 * are cast to the types that branch expects. A wrong pairing of type and arguments fails with a
 * cast exception when run, not when built. Any type above 11 falls to the last branch, which
 * removes second from the BoardView given as first.
 */
package app.noteeditor

import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.databinding.ContentScaleModeToastBinding
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardView
import java.util.concurrent.Callable

/** Runs one of several tasks on [first] and [second], selected by [type]. */
class MultiTaskRunnable(
    private val first: Any?,
    private val type: Int,
    private val second: Any?,
) : Runnable {

    override fun run() {
        when (type) {

            // Clears the layout's toast tag and detaches the toast root, so a lookup by that tag
            // afterwards finds nothing.
            0 -> {
                val layout = first as ConstraintLayout
                val toast = second as ContentScaleModeToastBinding
                layout.setTag(R.id.tag_contentScaleModeToast, null)
                ViewGeometry.removeFromParent(toast.root)
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val listeners = first as Iterable<o5.b_2>
                val tracker = second as p5.e_2
                // Every listener receives the same tracker.e value, in iteration order.
                for (listener in listeners) {
                    listener.a(tracker.e)
                }
            }

            2 -> {
                q8.a_2.j(first as String, second as String, FloatArray(0))
            }

            3 -> {
                val command = first as Runnable
                val executor = second as r4.q_2
                // The finally block calls executor.a() even when command throws, and the exception
                // still propagates afterwards.
                try {
                    command.run()
                } finally {
                    executor.a()
                }
            }

            4 -> {
                val runnable = first as s5.q_2
                val future = second as t5.j_2
                if (runnable.o.o !is t5.a_2) {
                    future.k(runnable.r.b())
                } else {
                    future.cancel(true)
                }
            }

            5 -> {
                (first as v2.a_2).j(second as Typeface)
            }

            6 -> {
                val worker = first as ConstraintTrackingWorker
                val innerFuture = second as dc.d_2
                // The u check and the call on worker.v run inside one lock on worker.t, so code
                // synchronizing on worker.t cannot change state between them.
                synchronized(worker.t) {
                    if (worker.u) {
                        worker.v.i(i5.m_2())
                    } else {
                        worker.v.k(innerFuture)
                    }
                }
            }

            7 -> {
                val provider = first as vc.m_2
                val value = second as vd.b_2
                // provide() is allowed once: b must still be the same object as vc.m_2.d, or this
                // throws.
                if (provider.b !== vc.m_2.d) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // a is swapped out and b is set under the provider's lock, and pending.f runs only
                // after that lock is released.
                val pending = synchronized(provider) {
                    val current = provider.a
                    provider.a = null
                    provider.b = value
                    current
                }
                pending.f(value)
            }

            8 -> {
                val lazySet = first as vc.l_2
                val provider = second as vd.b_2
                synchronized(lazySet) {
                    // While lazySet.b is null, providers are queued in a. Once b exists,
                    // provider.get() is called at once and its result is added.
                    if (lazySet.b == null) {
                        lazySet.a.add(provider)
                    } else {
                        lazySet.b.add(provider.get())
                    }
                }
            }

            9 -> {
                (first as up.k_2).C(second as vp.c_2, Unit)
            }

            10 -> {
                val factory = first as wc.a_2
                val task = second as Runnable
                // Priority and the StrictMode policy are applied to the current thread before task
                // runs. A null policy leaves the thread's policy unchanged.
                Process.setThreadPriority(factory.c)
                val policy = factory.d
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }

            11 -> {
                val callable = first as Callable<*>
                val completer: j2.h_2 = (second as r8.q_2).o as wc.g
                // Exceptions from call() go to completer.k instead of being thrown. Errors are not
                // caught and still propagate.
                try {
                    completer.j(callable.call())
                } catch (e: Exception) {
                    completer.k(e)
                }
            }

            else -> {
                (first as BoardView).removeView(second as View)
            }
        }
    }
}
