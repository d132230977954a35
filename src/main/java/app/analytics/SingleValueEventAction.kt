/*
 * Routes a variant number to one tracker event that carries the captured value, in most cases as
 * the only parameter. Variant 7 builds its own map with a fixed success result and goes through
 * logEvent. The fallback goes through recordEventWith instead of trackEvent. The value may be null
 * and is forwarded as is. Only variants 4 and 7 add fixed parameters beside it.
 */
package app.analytics

import app.tracking.trackEvent
import app.tracking.recordEventWith

// Logs one analytics event carrying the captured string value; [variant] selects the event.
// A failure while logging is rethrown as [failure] with the original cause attached.
internal class SingleValueEventAction(
    private val failure: IllegalArgumentException,
    private val value: String?,
    private val variant: Int,
) : Function1<AnalyticsTracker2, Unit> {
    /**
     * Secondary constructor for a non-null value. It always selects variant 7, the
     * Sharing-Lucid-Completed event.
     */
    constructor(failure: IllegalArgumentException, value: String) : this(failure, value, 7)
    override fun invoke(tracker: AnalyticsTracker2) {
        // Any variant outside 0 to 13, including negatives, falls to the else branch and logs
        // ProductListing-View through recordEventWith rather than failing.
        when (variant) {
            // Each branch wraps its own tracker call, so a tracker IllegalArgumentException
            // becomes the cause of failure, and failure is thrown instead.
            0 -> try { tracker.trackEvent("AppLanguage", "locale" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            1 -> try { tracker.trackEvent("DuplicateBoard", "boardType" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            2 -> try { tracker.trackEvent("Board-Renamed", "boardType" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            3 -> try { tracker.trackEvent("Board-Visit", "boardType" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            4 -> try { tracker.trackEvent("EasterEgg", "type" to "confetti", "source" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            5 -> try { tracker.trackEvent("Settings-DefaultTypeface", "name" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            6 -> try { tracker.trackEvent("Library-DeleteBoard", "boardName" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            // buildMap with capacity 3 inserts result first and then boardType, and the built map
            // keeps that insertion order. The capacity is only a sizing hint for the two entries.
            7 -> try { tracker.logEvent("Sharing-Lucid-Completed", buildMap(3) { put("result", "success"); put("boardType", value) }) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            8 -> try { tracker.trackEvent("NoteEditor-SelectPen", "penColor" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            9 -> try { tracker.trackEvent("NoteEditor-Redo", "source" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            10 -> try { tracker.trackEvent("OpenApp", "caller" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            11 -> try { tracker.trackEvent("Board-StartCaptureTapped", "boardType" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            12 -> try { tracker.trackEvent("Widget-Installed", "type" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            13 -> try { tracker.trackEvent("ProductListing-ProductTapped", "product" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            else -> try { tracker.recordEventWith("ProductListing-View", "viewResult" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
        }
    }
}
