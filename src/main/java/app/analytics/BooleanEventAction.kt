/*
 * Chooses between two analytics events by which constructor built the instance: the
 * flag-then-value order sets variant 0, and the value-then-flag order sets variant 1. Both paths
 * convert the flag through the booleanToYesNo alias and pass the string unchanged.
 */
package app.analytics

import app.ui.util.BooleanStrings.Companion.booleanToYesNo as toEventString
import app.tracking.trackEvent

// Logs an analytics event with a captured string and a captured flag; the constructor
// used picks the event.
internal class BooleanEventAction : Function1<AnalyticsTracker2, Unit> {
    /**
     * Only the constructors set this, so it is always 0 or 1, and 1 reaches the else branch.
     */
    private val variant: Int
    private val failure: IllegalArgumentException
    private val value: String
    private val flag: Boolean

    constructor(failure: IllegalArgumentException, flag: Boolean, value: String) {
        variant = 0
        this.failure = failure
        this.flag = flag
        this.value = value
    }

    constructor(failure: IllegalArgumentException, value: String, flag: Boolean) {
        variant = 1
        this.failure = failure
        this.value = value
        this.flag = flag
    }

    override fun invoke(tracker: AnalyticsTracker2) {
        when (variant) {
            0 -> try { tracker.trackEvent("Board-AddDigitalNoteTapped", "empty-board" to flag.toEventString(), "boardType" to value) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
            else -> try { tracker.trackEvent("Technical-TrelloTokenMigration", "result" to value, "finalAttempt" to flag.toEventString()) } catch (cause: IllegalArgumentException) { failure.initCause(cause); throw failure }
        }
    }
}
