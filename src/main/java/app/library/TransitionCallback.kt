/*
 * Turns androidx transition events into per-kind actions, casting target to the type that kind
 * expects. Kind 9 connects a transition to a suspended caller: end resumes its continuation and
 * cancel resumes it with TransitionCanceledException. Kind 1 hides a nullable image view at start
 * and shows it again at end. Kind 5 gives a fragment's header a new particle drawable when the
 * transition ends.
 */
package app.library

import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import app.ui2.EmptyEventHandler
import app.ui2.ParticleDrawable
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.transition.TransitionCanceledException
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

// Transition listener whose reaction depends on kind; target is the object it acts on. Kinds 2-4,
// 7, 8, 10 and 11 wait on their screens in TransitionCallbackRest.kt.
class TransitionCallback(
    val kind: Int,
    var target: Any?
) : TransitionListenerAdapter() {

    override fun onTransitionCancel(transition: Transition) {
        when (kind) {
            // Kinds 0 and 6 treat a cancel as an end, so transitionTarget is still cleared and the
            // group is still re-enabled when the transition is interrupted.
            0, 6 -> onTransitionEnd(transition)

            9 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Unit>
                // The continuation may already have been resumed or cancelled. This check leaves
                // it alone in that case rather than resuming it a second time.
                if (continuation.isActive) {
                    continuation.resumeWithException(TransitionCanceledException())
                }
            }

            else -> super.onTransitionCancel(transition)
        }
    }

    override fun onTransitionEnd(transition: Transition) {
        when (kind) {
            0 -> (target as LibraryFragment).presenter.transitionTarget.set(null)

            1 -> {
                val view: View? = target as GrowingSquareImageView?
                view?.visibility = View.VISIBLE
            }

            5 -> {
                val fragment = target as WhatsNewFragment
                // Touches the header only while the fragment still has a view.
                if (fragment.view != null) {
                    val header: RoundedHeaderView = fragment.binding.header
                    val context = fragment.binding.header.context
                    val drawable = ParticleDrawable(context, EmptyEventHandler.INSTANCE)
                    // The old drawable's callback is cleared so it stops invalidating the header.
                    // The new drawable is sized to the header's current width and height and given
                    // the header as its callback before start, so its frames redraw the header.
                    header.drawable?.callback = null
                    header.drawable = drawable
                    drawable.setBounds(0, 0, header.width, header.height)
                    drawable.callback = header
                    fragment.binding.header.drawable?.start()
                }
            }

            6 -> (target as ViewGroup).isEnabled = true

            9 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Unit>
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            else -> super.onTransitionEnd(transition)
        }
    }

    override fun onTransitionStart(transition: Transition) {
        when (kind) {
            1 -> {
                // The cast allows null, and a null target makes kind 1 do nothing at both start
                // and end.
                val view: View? = target as GrowingSquareImageView?
                view?.visibility = View.INVISIBLE
            }

            else -> super.onTransitionStart(transition)
        }
    }
}
