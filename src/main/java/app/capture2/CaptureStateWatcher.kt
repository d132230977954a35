package app.capture2

import com.quaranix.postit.feature.capture.CaptureFragment
import kotlinx.coroutines.delay

/**
 * Every 500 ms compares the owner's value against a threshold loaded once at the start and
 * updates the fragment whenever the result of that comparison changes.
 */
class CaptureStateWatcher(private val owner: CaptureViewState) {
    private var currentlyThresholded: Boolean = false

    /**
     * Loads the threshold once; changes after start are not seen.
     */
    suspend fun run() {
        val initialState = this.owner.worker.readMaxIso()
        currentlyThresholded = false
        delay(500)
        while (true) {
            // Compares each tick against the starting value and calls the fragment only on a
            // change.
            val requestedThreshold = this.owner.iso > initialState
            if (requestedThreshold != currentlyThresholded) {
                (this.owner.fragment as CaptureFragment).setThresholdExceeded(requestedThreshold)
                currentlyThresholded = requestedThreshold
            }
            delay(500)
        }
    }
}
