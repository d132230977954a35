/*
 * Reports board and review content counts to an AnalyticsTracker2, chosen by kind. Kind 0 logs
 * board content statistics, and kind 1 records BoardEdit-Completed with the same three counts. Any
 * other value reads the three constructor ints as empty, text and edited note counts, then logs a
 * review-completed event with a derived text-note percentage. If the tracker throws an
 * IllegalArgumentException, it becomes the cause of the supplied error, which is thrown instead.
 */
package app.analytics

import app.tracking.logEventWith
import app.tracking.recordEventWith
import kotlin.math.roundToInt

// kind selects which statistics event is recorded when invoked.
class StatisticsEventAppender(
    val error: IllegalArgumentException,
    val noteCount: Int,
    val groupCount: Int,
    val captureCount: Int,
    val kind: Int) : (AnalyticsTracker2) -> Unit
{
    // MARK: - (AnalyticsTracker2) -> Unit Implementation - 
    
    override fun invoke(tracker: AnalyticsTracker2)
    {
        when (kind)
        {
            0 ->
            {
                try
                {
                    // The three counts are sent exactly as passed to the constructor, with no
                    // checks or conversion.
                    tracker.logEventWith("Board-ContentStatistics",
                                 Pair("noteCount", noteCount),
                                 Pair("groupCount", groupCount),
                                 Pair("captureCount", captureCount))
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err);
                    throw error;
                }
            }
            1 ->
            {
                try
                {
                    // Uses recordEventWith under the same name that EventAppender kind 4 passes to
                    // startTiming.
                    tracker.recordEventWith("BoardEdit-Completed",
                                    Pair("noteCount", noteCount),
                                    Pair("groupCount", groupCount),
                                    Pair("captureCount", captureCount))
                }
                catch (err: IllegalArgumentException)
                {
                    error.initCause(err)
                    throw error
                }
            }
            else ->
            {
                // In this mode the counts carry empty notes, text notes and edited notes.
                val emptyNoteCount = noteCount
                // In this branch the groupCount field holds text notes and captureCount holds
                // edited notes, whatever their names suggest.
                val textNoteCount = groupCount
                // This local noteCount hides the field of the same name and holds the total of
                // empty and text notes. For example, 3 empty and 5 text notes give 8.
                val noteCount = emptyNoteCount + textNoteCount
                try
                {
                    val noteCountProperty = Pair("noteCount", noteCount)
                    val emptyNoteCountProperty = Pair("emptyNoteCount", emptyNoteCount)
                    val textNoteCountProperty = Pair("textNoteCount", textNoteCount)
                    // A total of zero reports 0 instead of dividing by zero. Otherwise the result
                    // is rounded to the nearest integer: with 5 text notes out of 8, 62.5 rounds
                    // to 63.
                    val textNotePercent = if (noteCount == 0) 0 else (textNoteCount * 100.0f / noteCount).roundToInt()
                    val textNotePercentProperty = Pair("textNotePercent", textNotePercent)
                    // The edited note count is sent unchanged and is not included in the total or
                    // in the percentage.
                    val editedNoteCountProperty = Pair("editedNoteCount", captureCount)
                    tracker.logEventWith("Sharing-Miro-Review-Completed",
                                 noteCountProperty,
                                 emptyNoteCountProperty,
                                 textNoteCountProperty,
                                 textNotePercentProperty,
                                 editedNoteCountProperty)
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
