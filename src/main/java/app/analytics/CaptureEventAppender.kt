/*
 * Records one of three capture-flow analytics events on an AnalyticsTracker2, chosen by kind: 0
 * ends the preview timing, 1 ends the completed-info timing and then logs size-class and
 * note-count events, and any other value logs a retake. Event properties come from BooleanStrings
 * helpers applied to the shared CaptureAnalyticsData. Each branch runs its tracker calls in a try
 * block. If the tracker throws an IllegalArgumentException, it becomes the cause of the supplied
 * error, and that error is thrown in its place.
 */
package app.analytics

import app.ui.util.BooleanStrings
import app.geo.SizeClass
import app.tracking.logEventWith

// kind selects which capture event is recorded when invoked.
class CaptureEventAppender(
    val error: IllegalArgumentException,
    val capture: CaptureAnalyticsData,
    val kind: Int) : (AnalyticsTracker2) -> Unit
{
    // MARK: - (AnalyticsTracker2) -> Unit Implementation - 
    
    override fun invoke(tracker: AnalyticsTracker2)
    {
        // Any kind other than 0 or 1, including negative values, falls through to the retake
        // branch.
        when (kind)
        {
            0 ->
            {
                try
                {
                    // Ends the timed event that EventAppender kind 2 starts with startTiming under
                    // this same name.
                    tracker.endEvent("Capturing-Preview", BooleanStrings.captureProperties(capture))
                    tracker.logEvent("Capturing-Preview-Count", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    // The tracker's exception is attached as the cause, so the error that is
                    // thrown keeps the caller's context and also the original failure.
                    error.initCause(err)
                    throw error
                }
            }
            1 ->
            {
                try
                {
                    // Ends the timing that EventAppender kind 1 starts for this name, alongside
                    // Capturing-Canceled.
                    tracker.endEvent("Capturing-CompletedInfo", BooleanStrings.captureProperties(capture))
                    for (sizeClass in SizeClass.values())
                    {
                        val eventName = "Capturing-CompletedInfo-" + sizeClass.label
                        // A size class missing from the map reports 0, so one event per SizeClass
                        // value is always logged. For example, a capture with an empty map still
                        // sends a count of 0 for every class.
                        val count = capture.sizeClasses[sizeClass] ?: 0
                        tracker.logEventWith(eventName, Pair("count", count))
                    }
                    // Demo captures log only this event and skip the count and note-count events
                    // below.
                    if (capture.source == CaptureMode.DEMO)
                    {
                        tracker.logEvent("Capturing-Completed-Demo", BooleanStrings.manAssistProperties(capture))
                    }
                    else
                    {
                        tracker.logEvent("Capturing-CompletedInfo-Count", BooleanStrings.captureProperties(capture))
                        tracker.logEvent("Capturing-CompletedChanges", BooleanStrings.manAssistProperties(capture))
                        // With noteCount 0 the FakedCapture event is logged, with 1 SingleNote is
                        // logged, and any other value, including negatives, logs both events in
                        // the else branch.
                        when (capture.noteCount)
                        {
                            0 -> { tracker.logEvent("Capturing-Completed-FakedCapture", BooleanStrings.manAssistProperties(capture)) }
                            1 -> { tracker.logEvent("Capturing-Completed-SingleNote", BooleanStrings.captureProperties(capture)) }
                            else ->
                            {
                                // NB: Multi = more than one note.
                                tracker.logEventWith("Capturing-Completed-MultiNote", Pair("capturedNotes", BooleanStrings.noteCountBucket(capture)))
                                // The event name is built from the bucket string, so a bucket
                                // value X gives "Capturing-Completed-X". The same value is also
                                // sent as the capturedNotes property in the line above.
                                tracker.logEvent("Capturing-Completed-${BooleanStrings.noteCountBucket(capture)}", BooleanStrings.captureProperties(capture))
                            }
                        }
                    }
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            else ->
            {
                try
                {
                    tracker.logEvent("Capturing-Retake", BooleanStrings.captureProperties(capture))
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err);
                    throw error;
                }
            }
        }
    }
}
