/*
 * Suspends a coroutine until a view's next layout (subOp 0) or next pre-draw pass (any other
 * subOp). Each wait registers a one-time listener that resumes the coroutine. The listener is
 * removed again if the coroutine is cancelled first.
 */
package app.ui2

import android.view.View
import androidx.core.view.OneShotPreDrawListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ViewLayoutAwaiter(private val subOp: Int, private val view: View) {
    suspend fun await() {
        when (subOp) {
            0 -> awaitLayout()
            else -> awaitDraw()
        }
    }
    private suspend fun awaitDraw() {
        // invalidate requests a new draw, so a pre-draw pass follows.
        view.invalidate()
        suspendCancellableCoroutine<Unit> { c ->
            val preDrawListener = OneShotPreDrawListener.add(view) {
                c.resume(Unit)
            }
            c.invokeOnCancellation {
                    preDrawListener.removeListener()
            }
        }
    }

    private suspend fun awaitLayout() {
        // A view that is already laid out with no layout pending returns at once. Otherwise a
        // layout is requested, and the next layout change resumes the coroutine.
        if (!view.isLaidOut || view.isLayoutRequested) {
            view.requestLayout()
            suspendCancellableCoroutine<Unit> { c ->
                val listener = object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // The listener removes itself before resuming, so it fires only once.
                        v.removeOnLayoutChangeListener(this)
                        c.resume(Unit)
                    }
                }
                view.addOnLayoutChangeListener(listener)
                c.invokeOnCancellation { view.removeOnLayoutChangeListener(listener) }
            }
        }
    }
}
