/*
 * Implements one three-argument callback whose action is picked by an integer kind, casting the
 * stored target and arguments to the types that branch needs. Kind 0 releases a Mutex, 1 resumes a
 * MutexLock, 2 pads a view by the window insets for a capture preview fragment, 3 redraws a
 * SpringStackView, and any other value passes the first argument to a DispatchingAction. A wrong
 * target or argument type throws ClassCastException.
 */
package semaphore

import android.content.res.Configuration
import android.view.View
import androidx.core.view.WindowInsetsCompat
import app.animation.SpringStackView
import app.animation2.InitialPadding
import app.board.layout.DispatchingAction
import com.quaranix.postit.feature.capturepreview.CapturePreviewFragment

// Shared callback body; `kind` selects which action runs against `target`.
class DispatchFunction(val kind: Int, val target: Any?) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The lock request is ignored; this form always builds a kind 0 callback that releases the
     * given mutex.
     */
    constructor(mutex: Mutex, request: LockRequest) : this(0, mutex)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val mutex = target as Mutex
                // The owner is cleared before unlock, which is then called with a null owner.
                Mutex.ownerUpdater.set(mutex, null)
                mutex.unlock(null)
                return Unit
            }
            1 -> {
                val waiter = target as MutexLock
                waiter.resume()
                return Unit
            }
            2 -> {
                return handleInsets(target as CapturePreviewFragment, p1 as View, p2 as WindowInsetsCompat, p3 as InitialPadding)
            }
            3 -> {
                val view = target as SpringStackView
                view.invalidate()
                return Unit
            }
            else -> {
                val dispatcher = target as DispatchingAction
                // Only the first argument is used here, and it may be null.
                val key = p1 as Throwable?
                dispatcher.invoke(key)
                return Unit
            }
        }
    }

    private fun handleInsets(
        fragment: CapturePreviewFragment,
        v: View,
        windowInsets: WindowInsetsCompat,
        initialPadding: InitialPadding
    ): WindowInsetsCompat {
        val bottom = initialPadding.bottom
        val right = initialPadding.right
        val top = initialPadding.top
        val left = initialPadding.left
        // Bar sizes count even while the bars are hidden.
        val systemBars = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars())
        when (fragment.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Portrait leaves the top at its initial value; any orientation other than
                // portrait or landscape leaves the padding unchanged.
                v.setPadding(left + systemBars.left, top, right + systemBars.right, bottom + systemBars.bottom)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                // In landscape only one horizontal side receives the system bar inset.
                val isRtl = fragment.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
                // Example: left-to-right with the inset not on the start side gives false ==
                // false, so the right edge gets systemBars.right and the left keeps its initial
                // padding.
                if (fragment.hasInsetOnStartSide() == isRtl) {
                    v.setPadding(left, top + systemBars.top, right + systemBars.right, bottom + systemBars.bottom)
                } else {
                    v.setPadding(left + systemBars.left, top + systemBars.top, right, bottom + systemBars.bottom)
                }
            }
        }
        return windowInsets
    }
}
