/*
 * Suspends callers until the fragment resumes continuations stored in its pendingSelections list,
 * optionally on the main dispatcher, and asks the rate reminder for a review when an activity is
 * attached.
 */
package app.library

import com.quaranix.postit.feature.library.LibraryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal suspend fun LibraryFragment.awaitPendingSelectionOnMain() {
    withContext(Dispatchers.Main) {
        awaitPendingSelection()
    }
}

internal suspend fun LibraryFragment.awaitPendingSelection() {
    suspendCancellableCoroutine<Unit> { cont ->
        pendingSelections?.add(cont) ?: run {
            pendingSelections = ArrayList<Continuation<Unit>>().apply {
                add(cont)
            }
        }

        cont.invokeOnCancellation {
            // On cancellation the list is replaced by a copy without this continuation rather than
            // edited in place.
            pendingSelections = ArrayList<Continuation<Unit>>().apply {
                pendingSelections?.let { addAll(it) }
                remove(cont)
            }
        }
    }
}

internal suspend fun LibraryFragment.promptForReviewIfNeeded() {
    val activity = activity ?: return
    rateReminder.promptForReview(activity)
}
