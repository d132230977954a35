/*
 * Starts analytics timers for the capture screen when the view model is created, and ends the
 * cancel timer when the user cancels. Every call goes through the same check: skip everything when
 * tracking is disabled, otherwise use the tracker's client. If no client exists yet, it takes the
 * tracker's lock, checks again and queues an EventAppender instead of timing.
 */
package app.capture2

import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.analytics.EventAppender
import app.analytics.SharingAnalytics

class CaptureViewModel(analytics: SharingAnalytics) : ViewModel() {
    val analytics: SharingAnalytics = analytics

    init {
        val tracker = analytics as AnalyticsTracker
        if (tracker.enabled != false) {
            var client = tracker.analytics
            if (client == null) {
                synchronized(tracker.lock) {
                    // Both enabled and the client are read again under the lock, because another
                    // thread may have changed them since the unlocked read.
                    if (tracker.enabled != false) {
                        client = tracker.analytics
                        if (client == null) {
                            tracker.pendingBlocks.add(EventAppender(IllegalArgumentException(), 2))
                        }
                    }
                }
            }
            // When the block was queued, the client is still null, so no timer is started here.
            client?.startTiming("Capturing-Preview")
        }

        if (tracker.enabled != false) {
            var client = tracker.analytics
            if (client == null) {
                synchronized(tracker.lock) {
                    if (tracker.enabled != false) {
                        client = tracker.analytics
                        if (client == null) {
                            tracker.pendingBlocks.add(EventAppender(IllegalArgumentException(), 1))
                        }
                    }
                }
            }
            client?.startTiming("Capturing-CompletedInfo")
            client?.startTiming("Capturing-Canceled")
        }
    }

    fun trackCancel() {
        val tracker = analytics as AnalyticsTracker
        if (tracker.enabled != false) {
            var client = tracker.analytics
            if (client == null) {
                synchronized(tracker.lock) {
                    if (tracker.enabled != false) {
                        client = tracker.analytics
                        if (client == null) {
                            tracker.pendingBlocks.add(EventAppender(IllegalArgumentException(), 0))
                        }
                    }
                }
            }
            // Ends the timer started in init, while the separate count event is logged on each
            // cancel.
            client?.endEvent("Capturing-Canceled", emptyMap())
            client?.logEvent("Capturing-Canceled-Count", emptyMap())
        }
    }
}
