/*
 * Records capture-screen analytics: creation starts timed events for the preview, the completed
 * info and the cancel path, and cancelCapture ends the cancel timer and bumps a cancel counter.
 * Each call site uses the same gate on the Analytics cast to AnalyticsImpl: a false enabled flag
 * skips the call, a null tracker queues a PendingAnalyticsCall under the lock, and otherwise the
 * tracker is called directly.
 */
package com.quaranix.postit.feature.capture

import androidx.lifecycle.ViewModel
import analytics.Analytics
import analytics.AnalyticsImpl
import analytics.PendingAnalyticsCall

class CaptureViewModel(private val analytics: Analytics) : ViewModel() {

    init {
        // The cast throws ClassCastException if any other Analytics implementation is injected.
        val analyticsImpl = analytics as AnalyticsImpl
        // Calls are skipped while analytics is disabled and queued while no tracker is available yet.
        run preview@{
            if (analyticsImpl.enabled != false) {
                // The tracker is read without the lock first; only when it is null is the lock
                // taken and both enabled and tracker read again, so a tracker set in the meantime
                // is used instead of queueing.
                val tracker = analyticsImpl.tracker ?: synchronized(analyticsImpl.lock) {
                    if (analyticsImpl.enabled == false) {
                        return@preview
                    }
                    analyticsImpl.tracker ?: run {
                        analyticsImpl.pendingCalls.add(PendingAnalyticsCall(IllegalArgumentException(), 2))
                        return@preview
                    }
                }
                tracker.startTimedEvent("Capturing-Preview", emptyMap())
            }
        }
        run completion@{
            if (analyticsImpl.enabled != false) {
                val tracker = analyticsImpl.tracker ?: synchronized(analyticsImpl.lock) {
                    if (analyticsImpl.enabled == false) {
                        return@completion
                    }
                    // With no tracker, one pending entry is queued and both starts below are
                    // skipped together.
                    analyticsImpl.tracker ?: run {
                        analyticsImpl.pendingCalls.add(PendingAnalyticsCall(IllegalArgumentException(), 1))
                        return@completion
                    }
                }
                tracker.startTimedEvent("Capturing-CompletedInfo", emptyMap())
                tracker.startTimedEvent("Capturing-Canceled", emptyMap())
            }
        }
    }

    /**
     * The plain return exits the whole method. When the tracker was present at init, this ends the
     * Capturing-Canceled timer started there, so it spans view-model creation to this call.
     */
    fun cancelCapture() {
        val analyticsImpl = analytics as AnalyticsImpl
        if (analyticsImpl.enabled != false) {
            val tracker = analyticsImpl.tracker ?: synchronized(analyticsImpl.lock) {
                if (analyticsImpl.enabled == false) {
                    return
                }
                analyticsImpl.tracker ?: run {
                    analyticsImpl.pendingCalls.add(PendingAnalyticsCall(IllegalArgumentException(), 0))
                    return
                }
            }
            tracker.endTimedEvent("Capturing-Canceled", emptyMap())
            tracker.incrementCounter("Capturing-Canceled-Count", emptyMap())
        }
    }
}
