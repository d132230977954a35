/*
 * A single Transition listener whose reaction to start, end and cancel is chosen by kind, with
 * target cast to the object that kind acts on, so target must already hold the matching type when
 * the transition runs. Some kinds pair start with end: kind 1 hides an image view until the end,
 * kind 8 turns the page transformer off until the end, and kind 4 starts the TransitionSet in
 * target on the first start and ends it after the last end. Kind 9 turns end or cancel into
 * resuming a waiting coroutine.
 */
package app.library

import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionSet
import app.transition.BaseTransitionListener
import app.transition.TransitionViewUtils
import app.ui2.EmptyEventHandler
import app.ui2.ParticleDrawable
import app.util.hasView
import com.melsanor.apputils.appcompat.ui.FloatingSnackButtonBehavior
import com.quaranix.postit.common.ui.GrowingSquareImageView
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.transition.TransitionCanceledException
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

// The rest of TransitionCallback (kinds 2-4, 7, 8, 10, 11 wait on their screens: note details,
// the board container; kinds 0, 1, 5, 6 and 9 are in the build in TransitionCallback.kt).
// Transition listener whose reaction depends on kind; target is the object it acts on
class TransitionCallback(
    val kind: Int,
    var target: Any?
) : BaseTransitionListener() {
    /**
     * Defaults to kind 4 with no target, so target must be set to a TransitionSet before any start
     * or end arrives, or the cast fails.
     */
    constructor() : this(4, null)

    override fun onTransitionCancel(transition: Transition) {
        when (kind) {
            // Cancel runs the end path for these kinds. This still clears the presenter's
            // transitionTarget, re-enables the ViewGroup or turns the page transformer back on
            // when the transition is cut short.
            0, 6, 8 -> onTransitionEnd(transition)

            9 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Unit>
                // The continuation may already have been resumed or cancelled with its coroutine,
                // and resuming it again would throw, so only an active one gets the
                // TransitionCanceledException.
                if (continuation.isActive) {
                    continuation.resumeWithException(TransitionCanceledException())
                }
            }

            else -> super.onTransitionCancel(transition)
        }
    }

    override fun onTransitionEnd(transition: Transition) {
        when (kind) {
            0 -> ((target as LibraryFragment).viewModel as LibraryPresenter).transitionTarget.set(null)

            1 -> {
                val view: View? = target as GrowingSquareImageView?
                view?.visibility = View.VISIBLE
            }

            2 -> {
                // Restores full transition alpha, then unregisters itself so this listener acts on
                // one end only.
                TransitionViewUtils.setTransitionAlpha(target as View, 1.0f)
                transition.removeListener(this)
            }

            3 -> {
                (target as Transition).runAnimators()
                transition.removeListener(this)
            }

            4 -> {
                val set = target as TransitionSet
                // Each end lowers the set's mCurrentListeners by one. Only the end that brings it
                // to 0 clears mStarted and ends the set: with a count of 3 the ends leave 2, 1, 0,
                // so only the third calls set.end().
                if (--set.mCurrentListeners == 0) {
                    set.mStarted = false
                    set.end()
                }
                transition.removeListener(this)
            }

            5 -> {
                val fragment = target as WhatsNewFragment
                // The header comes from the view binding, so nothing is replaced once the
                // fragment's view is gone.
                if (fragment.view != null) {
                    val header: RoundedHeaderView = fragment.binding.header
                    val context = fragment.binding.header.context
                    val drawable = ParticleDrawable(context, EmptyEventHandler)
                    // Detaching the old drawable's callback stops it invalidating the header after
                    // it is replaced. The new one is sized to the header and given the header as
                    // callback before start, so its frames redraw the header.
                    header.particleDrawable?.callback = null
                    header.particleDrawable = drawable
                    drawable.setBounds(0, 0, header.width, header.height)
                    drawable.callback = header
                    fragment.binding.header.particleDrawable?.start()
                }
            }

            6 -> (target as ViewGroup).isEnabled = true

            7 -> {
                if ((target as FloatingSnackButtonBehavior).h != null) {
                    throw ClassCastException()
                }
            }

            8 -> {
                val fragment = target as NoteDetailsFragment
                fragment.pageTransformer.enabled = true
                if (fragment.view != null) {
                    fragment.binding.pager.invalidate()
                }
            }

            9 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Unit>
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            10 -> {
                val fragment = target as BoardContainerFragment
                if (fragment.hasView()) {
                    fragment.binding.content.translationY = 0.0f
                }
            }

            else -> {
                // Kind 11 and any kind not listed above land here and need a BoardFragment target;
                // kinds 10 and 11 both put the content back at zero translation.
                val fragment = target as BoardFragment
                if (fragment.view != null) {
                    fragment.binding.content.translationY = 0.0f
                }
            }
        }
    }

    override fun onTransitionStart(transition: Transition) {
        when (kind) {
            1 -> {
                val view: View? = target as GrowingSquareImageView?
                view?.visibility = View.INVISIBLE
            }

            4 -> {
                val set = target as TransitionSet
                // mStarted makes the set start only on the first start it sees, and later starts
                // are ignored until the last end clears the flag.
                if (!set.mStarted) {
                    set.start()
                    set.mStarted = true
                }
            }

            8 -> (target as NoteDetailsFragment).pageTransformer.enabled = false

            else -> super.onTransitionStart(transition)
        }
    }
}
