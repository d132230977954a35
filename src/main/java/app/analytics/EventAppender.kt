/*
 * Turns an integer kind into a single action on an AnalyticsTracker2: it starts a timer, ends the
 * Capturing-Canceled timing, or logs a named event, most of them with no properties. Kinds 0
 * through 28 each have their own branch, and any other value logs NoteDetails-OCREdited. Several
 * timers started here are ended or recorded under the same name elsewhere: Capturing-Preview and
 * Capturing-CompletedInfo by CaptureEventAppender, BoardEdit-Completed by StatisticsEventAppender
 * kind 1, and Capturing-Canceled by kind 0 here. Every branch turns an IllegalArgumentException
 * from the tracker into the supplied error, with that exception as its cause.
 */
package app.analytics

import app.tracking.logEventWith

// kind selects which event is recorded when invoked.
class EventAppender(val error: IllegalArgumentException, val kind: Int) : (AnalyticsTracker2) -> Unit
{
    // The one-argument form selects kind 14, so it logs TitleNote-SingleNoteGroup-Delete with the
    // action "delete".
    constructor(error: IllegalArgumentException) : this(error, 14)

    // MARK: - (AnalyticsTracker2) -> Unit Implementation - 
    
    override fun invoke(tracker: AnalyticsTracker2)
    {
        // Each kind maps to exactly one branch. Values outside 0 to 28, such as 29 or -1, reach
        // the final else branch instead of failing.
        when (kind)
        {
            0 ->
            {
                try
                {
                    // Ends the Capturing-Canceled timing that kind 1 starts. The count event is
                    // then logged separately with no properties.
                    tracker.endEvent("Capturing-Canceled", emptyMap())
                    tracker.logEvent("Capturing-Canceled-Count", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    // The tracker's exception becomes the cause of the supplied error, so callers
                    // catch that one error type with the original failure attached.
                    error.initCause(err)
                    throw error
                }
            }
            1 ->
            {
                try
                {
                    // Both capture outcomes are timed from the same moment. Whichever one is later
                    // ended measures from here: CompletedInfo by CaptureEventAppender kind 1, or
                    // Canceled by kind 0 in this class.
                    tracker.startTiming("Capturing-CompletedInfo")
                    tracker.startTiming("Capturing-Canceled")
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            2 ->
            {
                try
                {
                    // CaptureEventAppender kind 0 ends this timing when the preview event is
                    // recorded.
                    tracker.startTiming("Capturing-Preview")
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            3 ->
            {
                try
                {
                    // Logs a bare event. Like the other logEvent branches, it passes emptyMap, so
                    // only the name identifies what happened.
                    tracker.logEvent("Library-AddDigitalNoteTapped", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            4 ->
            {
                try
                {
                    // StatisticsEventAppender kind 1 later records this name through
                    // recordEventWith, with note, group and capture counts attached.
                    tracker.startTiming("BoardEdit-Completed")
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            5 ->
            {
                try
                {
                    // Kinds 5 and 6 log fixed names only, so the scanned code or the duplicated
                    // board is not part of the event.
                    tracker.logEvent("CodeScanned-SSCboard", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            6 ->
            {
                try
                {
                    tracker.logEvent("Library-DuplicateBoard-SSC", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            7 ->
            {
                try
                {
                    // Kinds 7, 8 and 9 cover cancelling, failing and starting account deletion.
                    // Each logs a bare event, so any detail has to be carried in the event name.
                    tracker.logEvent("DeleteAccountCancelled", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            8 ->
            {
                try
                {
                    tracker.logEvent("DeleteAccountFailed", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            9 ->
            {
                try
                {
                    tracker.logEvent("DeleteAccountInitiated", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            10 ->
            {
                try
                {
                    // Logged with no properties, so the undone group itself is not identified in
                    // the event.
                    tracker.logEvent("Board-EmptyGroupUndone", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            11 ->
            {
                try
                {
                    // Logged each time this kind is invoked. Nothing here checks whether the mode
                    // was already enabled, so repeated calls produce repeated events.
                    tracker.logEvent("Technical-EngineeringModeEnabled", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            12 ->
            {
                try
                {
                    // The message is a fixed string, so every use of this kind reports the same
                    // text, whatever the actual parse problem was.
                    tracker.logEventWith("FeatureFlag-Error", Pair("message", "Could not parse remote config"))
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            13 ->
            {
                try
                {
                    // Kinds 13 and 14 both concern title notes. Only kind 14 attaches a property,
                    // the fixed action "delete".
                    tracker.logEvent("TitleNote-Detach", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            14 ->
            {
                try
                {
                    tracker.logEventWith("TitleNote-SingleNoteGroup-Delete", Pair("action", "delete"))
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            15 ->
            {
                try
                {
                    tracker.logEvent("LanguageSelectorTapped", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            16 ->
            {
                try
                {
                    // Kinds 16 to 18 and 19 to 21 form matching sets for two sharing integrations:
                    // account unlinked, board opened and link shared. Each logs a bare event.
                    tracker.logEvent("GalbeVel-LucidAccountUnlinked", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            17 ->
            {
                try
                {
                    tracker.logEvent("Sharing-Lucid-BoardOpened", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            18 ->
            {
                try
                {
                    tracker.logEvent("Sharing-Lucid-LinkShared", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            19 ->
            {
                try
                {
                    // Mirrors kind 16 for the other integration. Only the event name separates the
                    // two.
                    tracker.logEvent("GalbeVel-MiroAccountUnlinked", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            20 ->
            {
                try
                {
                    tracker.logEvent("Sharing-Miro-BoardOpened", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            21 ->
            {
                try
                {
                    tracker.logEvent("Sharing-Miro-LinkShared", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            22 ->
            {
                try
                {
                    // Logged with no properties, so which note was deleted is not recorded.
                    tracker.logEvent("NoteDetails-Deleted", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            23 ->
            {
                try
                {
                    // Starts a timer named NoteEditor-Completed. Like the other startTiming
                    // branches, it logs no event on its own.
                    tracker.startTiming("NoteEditor-Completed")
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            24 ->
            {
                try
                {
                    // Kinds 24 to 28 log note editor interactions, each as a bare event.
                    tracker.logEvent("NoteEditor-Erase", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            25 ->
            {
                try
                {
                    tracker.logEvent("NoteEditor-SelectEraser", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            26 ->
            {
                try
                {
                    tracker.logEvent("NoteEditor-OpenedListMenu", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            27 ->
            {
                try
                {
                    // Logged with no properties, like the neighbouring note editor events.
                    tracker.logEvent("NoteEditor-AddAnotherDigitalNoteTapped", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            28 ->
            {
                try
                {
                    tracker.logEvent("NoteEditor-OpenedTypefaceMenu", emptyMap())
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
                    // The fallback for any kind without its own branch. A mistyped kind therefore
                    // records this event instead of raising an error.
                    tracker.logEvent("NoteDetails-OCREdited", emptyMap())
                }
                catch (err: IllegalArgumentException)
                {
                    // Follows the same cause-chaining rule as every other branch.
                    error.initCause(err)
                    throw error
                }
            }
        }
    }
}
