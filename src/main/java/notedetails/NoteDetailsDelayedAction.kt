/*
 * Runs delayed or time-boxed UI steps for the note details screen as suspend functions, with the
 * type code choosing the step.
 */
package notedetails

import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import dialogs.ShowNowMode
import extensions.DialogExtensions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class NoteDetailsDelayedAction(
    val fragment: NoteDetailsFragment,
    val type: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (type) {
            0 -> {
                // Waits 750 ms before showing the dialog; if the coroutine is cancelled in that
                // time, the dialog is never shown.
                delay(750L)
                DialogExtensions.showNow(fragment.delayedDialog, null, 1, ShowNowMode.NONE)
                return Unit
            }
            1 -> {
                return ViewGeometry.f(fragment.binding.recyclerView)
            }
            else -> {
                // Runs the type 1 step with a 100 ms limit and ignores its result, so the
                // postponed enter transition starts within about 100 ms even if that step has not
                // finished.
                withTimeoutOrNull(100L, NoteDetailsDelayedAction(fragment, 1))
                fragment.startPostponedEnterTransition()
                return Unit
            }
        }
    }
}
