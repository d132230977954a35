package app.noteeditor

import android.text.Editable
import android.text.InputFilter
import app.measurement.ApiHelper
import crashreporting.CrashReporting
import java.text.ParsePosition
import java.util.Locale
import kotlin.jvm.internal.Ref
import logging.Logger

/**
 * Rewrites the list markers of the lines from [startPos] to [endPos] so that they follow the
 * items taken from [itemHolder], then restores the selection of the [watcher]'s text field.
 * If the range reaches past the end of the [text], the state is logged and reported instead.
 */
class ListFormatAction(
    private val startPos: Ref.IntRef,
    private val endPos: Ref.IntRef,
    private val text: Editable,
    private val watcher: ListTextWatcher,
    private val replacement: String,
    private val targetItem: Decoration?,
    private val start: Int,
    private val end: Int,
    private val selectionStart: Int,
    private val selectionEnd: Int,
    private val itemHolder: Ref.ObjectRef<Decoration?>,
    private val minPos: Int,
    private val selectionHolder: Ref.IntRef,
) : Action {

    override operator fun invoke() {
        // Rewrite the list marker of each line from the start position up to the end position
        while (startPos.element <= endPos.element && startPos.element <= text.length) {
            // Parse the list marker currently at the start of the line
            val listItemMarkerStart = startPos.element
            val newListItem = itemHolder.element
            val itemParse = ParsePosition(listItemMarkerStart)
            // A null parse means the line has no marker, so the old marker counts as empty and a
            // new marker is inserted rather than swapped.
            val oldListItemStr = when (ApiHelper.parseListMarker(text, itemParse)) {
                null -> ""
                else -> text.subSequence(listItemMarkerStart, itemParse.index).toString()
            }
            val newListItemStr = newListItem?.toString().orEmpty()
            // Replace the marker with the one of the expected item
            var listItemMarkerDifference = 0
            if (oldListItemStr != newListItemStr) {
                val maxLengthFilter = text.filters
                    .filterIsInstance<InputFilter.LengthFilter>()
                    .firstOrNull()
                    ?.max
                // Positive when the new marker is longer. It shifts the selection and the end
                // position by the same amount so they keep pointing at the same characters.
                listItemMarkerDifference = newListItemStr.length - oldListItemStr.length
                // If the length filter's max is exceeded, truncate all subsequent characters
                if (maxLengthFilter != null &&
                    text.length + listItemMarkerDifference > maxLengthFilter
                ) {
                    // Deleting from max minus the difference means that after the marker grows by
                    // that difference the text ends exactly at the filter's max. For example, with
                    // max 100, length 99 and a marker two characters longer, 98..99 is cut and the
                    // result is 100 long.
                    text.delete(maxLengthFilter - listItemMarkerDifference, text.length)
                }
                // Replace the old marker with the new one
                text.replace(
                    listItemMarkerStart,
                    listItemMarkerStart + oldListItemStr.length,
                    newListItemStr,
                )
            }
            val newStartPos = startPos.element
            when {
                // Move the selection start position as necessary
                newStartPos == minPos -> {
                    // Only the first line's marker sits before the selection start. The result is
                    // never moved before minPos, so removing a marker can't pull the selection
                    // onto the previous line.
                    selectionHolder.element =
                        (selectionHolder.element + listItemMarkerDifference).coerceAtLeast(minPos)
                }
            }
            when {
                // Move the selection end position as necessary
                newStartPos == minPos || endPos.element > newStartPos -> {
                    // The end shifts with every marker it lies after, and it is clamped to the
                    // text length so truncation by the length filter cannot leave it past the end.
                    endPos.element =
                        (endPos.element + listItemMarkerDifference).coerceAtLeast(minPos)
                            .coerceAtMost(text.length)
                }
            }
            itemHolder.element = newListItem?.let {
                // Each line gets a copy with its own style copy, so the item applied next is never
                // the same object as the one already used.
                newListItem.copy(style = newListItem.style.copy())
            }
            // Move on to the next line
            startPos.element = indexOfNext(startPos.element, text) + 1
        }
        when {
            // The range reaches past the end of the text
            startPos.element <= endPos.element -> {
                // The loop stopped only because the start passed the text length, so the requested
                // range could not be fully rewritten.
                val position = startPos.element
                val length = text.length
                Logger.d("Before change length: %d", replacement.length)
                Logger.d("Locale: %s", Locale.getDefault())
                Logger.d("Target list item: '%s'", targetItem?.toString())
                val lineParse = ParsePosition(0)
                var lineStart = 0
                var lineNumber = 1
                // Logs each line of the replacement with its parsed marker, giving the report
                // enough context to follow the bad range.
                while (lineStart < replacement.length) {
                    val lineEnd = indexOfNext(lineStart, replacement)
                    lineParse.index = lineStart
                    val lineItem = ApiHelper.parseListMarkerInRange(replacement, lineParse, lineEnd)
                    Logger.d(
                        "Line %d: start = %d, end = %s, item: '%s'",
                        lineNumber,
                        lineStart,
                        lineEnd,
                        lineItem?.let { replacement.substring(lineStart, lineParse.index) },
                    )
                    lineStart = lineEnd + 1
                    lineNumber++
                }
                Logger.d("start = %d, end = %d", start, end)
                Logger.d("selectionStart = %d, selectionEnd = %d", selectionStart, selectionEnd)
                // The exception is recorded, not thrown, so the edit is kept and the selection is
                // left as it was.
                CrashReporting.recordException(
                    IndexOutOfBoundsException("Index out of bounds ($position > $length)"),
                )
            }
            // Select the new start and end selection
            else -> watcher.editText.setSelection(
                selectionHolder.element.coerceIn(0, watcher.editText.length()),
                endPos.element.coerceIn(0, watcher.editText.length()),
            )
        }
    }
}
