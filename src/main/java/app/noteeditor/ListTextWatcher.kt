/*
 * Watches an editable note field and decides which list-marker edit each change calls for.
 * beforeTextChanged and onTextChanged inspect the text and store at most one EditFilter in
 * pendingEdit. afterTextChanged then clears it and applies it through listGuard.runSafely,
 * restarting the input method when apply returns true. beforeTextChanged clears pendingEdit first,
 * and onTextChanged does nothing once one is set, so the earlier callback's choice wins. All three
 * callbacks ignore changes while listGuard reports a transition or suppressed is set, and
 * findListItemAtSelection and addBullets read or rewrite the markers of the selected lines
 * directly.
 */
package app.noteeditor

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import app.analytics.AnalyticsTracker
import app.analytics.BulletStyle
import app.analytics.ButtonStyle
import app.measurement.ApiHelper
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.common.ui.FocusClearingEditText
import java.text.ParsePosition

/**
 * A [TextWatcher] that turns text changes in an [editText] into edits of the list markers
 * contained in the text.
 */
class ListTextWatcher(
    val editText: FocusClearingEditText,
    private val listGuard: BottomSheetDispatcher,
) : TextWatcher {

    /**
     * When this is null, the input method is not restarted after a filter is applied.
     */
    private val inputMethodManager: InputMethodManager? =
        editText.context.getSystemService(
            InputMethodManager::class.java,
        )

    /**
     * While true, all three callbacks return early, so edits made during that time get no list
     * handling.
     */
    var suppressed = false
    /**
     * Null means no list edit is due for the current change.
     */
    private var pendingEdit: EditFilter? = null

    /**
     * Resolved on first use from the view tree's ViewModelStoreOwner. The !! throws if the field
     * has no such owner, and it is read only when analytics are tracked.
     */
    private val editorLazy = lazy { ViewModelProvider(editText.findViewTreeViewModelStoreOwner()!!)[NoteEditorViewModel::class.java] }

    /**
     * Finds the list style shared by the lines of the current text selection.
     *
     * @return [Style] of the selected lines, or null if there is none or the lines differ in it.
     */
    fun findListItemAtSelection(): Style? {
        val editable = editText.text ?: return null
        if (editText.selectionStart < 0) return null

        // Widens the selection to whole lines, from the start of the first selected line to the
        // end of the last.
        val minPos = indexOfPrevious(editText.selectionStart, editable)
        val maxPos = indexOfNext(editText.selectionEnd, editable)

        var style: Style? = null
        var pos = minPos
        while (pos <= maxPos) {
            val position = indexOfNext(pos, editable)
            val itemAtPos = ApiHelper.parseListMarkerInRange(
                text = editable,
                pos = ParsePosition(pos),
                endIndex = position,
            )

            // The first line sets the style, which is null if that line has no marker. Every later
            // line must agree: a marked line next to an unmarked one, or types that do not
            // overlap, returns null.
            if (pos == minPos) {
                style = itemAtPos?.type
            } else {
                val styleNull = style == null
                val itemNull = itemAtPos == null

                // Style of line at selection start has changed, meaning that we are
                // selecting multiple line styles, so return null
                if (styleNull != itemNull ||
                    (style != null && itemAtPos != null && !style.overlaps(itemAtPos.type))
                ) {
                    return null
                }
            }
            pos = position + 1
        }

        return style
    }

    /**
     * Puts [marker] before each line of the selection in place of the line's own marker (numbered
     * lines count up from 1), or takes the markers off when it is null.
     */
    fun addBullets(marker: MarkerFormat?) {
        val editable = editText.text ?: return
        if (editText.selectionStart < 0) return
        // lastLineStart is moved by each replacement's change in length, so it keeps pointing at
        // the last selected line as markers grow or shrink.
        var lineStart = indexOfPrevious(editText.selectionStart, editable)
        var lastLineStart = indexOfPrevious(editText.selectionEnd, editable)
        var count = 0
        listGuard.runSafely {
            while (lineStart <= lastLineStart) {
                val parse = ParsePosition(lineStart)
                val existing = ApiHelper.parseListMarkerInRange(editable, parse, indexOfNext(lineStart, editable))
                val markerEnd = if (existing != null) parse.index else lineStart
                // count is pre-incremented, so the first line gets offset 1, the second 2, and so
                // on. A null marker gives an empty replacement that only strips existing markers.
                val replacement = marker?.run { copy(type = type.withOffset(++count)).toString() } ?: ""
                editable.replace(lineStart, markerEnd, replacement)
                lastLineStart += replacement.length - (markerEnd - lineStart)
                // The line end is read from the edited text, so the scan steps to the following
                // line after the replacement.
                lineStart = indexOfNext(lineStart, editable) + 1
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Cleared first so that a filter left from an earlier change is never applied to this one.
        pendingEdit = null
        if (listGuard.isTransitioning()) return
        if (suppressed || s == null) return
        if (editText.selectionStart == -1) return

        // Selected text that spans line breaks is about to be replaced
        if (editText.selectionStart != editText.selectionEnd) {
            var numBreaks = 0
            var index = editText.selectionStart
            while (index < editText.selectionEnd) {
                if (s[index] == '\n') {
                    numBreaks += 1
                }
                index += 1
            }
            if (numBreaks > 0) {
                pendingEdit = ParseTokensFilter()
            }
        } else if (count == 1 && after == 0 && s[start] == '\n') {
            pendingEdit = ParseTokensFilter()
        } else if (count == 1 && after == 0) {
            // A single character inside a list marker is deleted
            val end = start + count
            // Parses a marker from the start of the deleted character's line up to just past that
            // character. A parse index at or past end means the character lay inside the marker.
            val recentPos = indexOfPrevious(end, s)
            val recentParse = ParsePosition(recentPos)
            val recentItem = ApiHelper.parseListMarkerInRange(
                text = s,
                pos = recentParse,
                endIndex = end,
            )
            if (recentItem != null) {
                val recentText = recentItem.suffix
                if (recentParse.index >= end) {
                    val initialListItem = if (recentPos > 0) {
                        val currentPos = indexOfPrevious(recentPos - 1, s)
                        ApiHelper.parseListMarkerInRange(
                            text = s,
                            pos = ParsePosition(currentPos),
                            endIndex = recentPos,
                        )
                    } else {
                        null
                    }
                    if (initialListItem != null) {
                        val initialText = initialListItem.suffix
                        // If this marker's suffix starts with the previous line's suffix and is
                        // longer, no filter is queued and the deletion is left as typed.
                        if (recentText.startsWith(initialText, false) &&
                            recentText.length > initialText.length
                        ) {
                            return
                        }
                    }
                    // The range starts one character before the line start when the previous line
                    // also has a marker, otherwise at the line start, and it ends at the deleted
                    // position.
                    pendingEdit = ReplaceRangeFilter(
                        if (initialListItem != null) recentPos - 1 else recentPos,
                        start,
                    )
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (listGuard.isTransitioning()) return
        if (suppressed || s == null) return
        if (editText.selectionStart == -1) return
        // Only insertions are handled, and only if beforeTextChanged queued nothing. With count 0,
        // end - 1 would fall before start.
        if (count == 0 || pendingEdit != null) return

        val end = start + count
        val lastChar = s[end - 1]
        if (lastChar == '\n') {
            val position = indexOfPrevious(end - 1, s)
            val recentParse = ParsePosition(position)
            val recentListItem = ApiHelper.parseListMarker(s, recentParse)
            if (recentListItem != null) {
                // If the marker ends right at the new '\n', the line held nothing but its marker,
                // so ReplaceRangeFilter covers it up to the break. Otherwise InsertTextFilter gets
                // a copy of the marker to insert at end.
                val filterRange = if (recentParse.index == end - 1) {
                    ReplaceRangeFilter(position, end)
                } else {
                    InsertTextFilter(
                        recentListItem.copy(type = recentListItem.type.copy()),
                        end,
                    )
                }
                pendingEdit = filterRange
            }
        } else if (END_CHARS_FOR_LINE_FILTERING.indexOf(lastChar) != -1) {
            val position = indexOfPrevious(end, s)
            val recentParse = ParsePosition(position)
            val currentListItem = ApiHelper.parseListMarker(s, recentParse)
            if (currentListItem != null) {
                // Analytics fire only when the marker ends exactly at the typed character and its
                // suffix is a single space.
                if (recentParse.index == end && currentListItem.suffix == " ") {
                    (editorLazy.value.analytics as AnalyticsTracker).trackNoteEditorChangedList(
                        c5_2.bulletStyle(currentListItem.type),
                        ButtonStyle.Keyboard,
                    )
                }
                val filterRange = TextReplaceFilter(
                    currentListItem,
                    position,
                    recentParse.index,
                )
                pendingEdit = filterRange
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        if (listGuard.isTransitioning()) return
        if (suppressed || s == null) return
        // pendingEdit is cleared before apply runs, because any change apply makes to s calls this
        // watcher again.
        pendingEdit?.let { action ->
            pendingEdit = null
            // ReplaceRangeFilter is reported to analytics with BulletStyle.NONE.
            if (action is ReplaceRangeFilter) {
                (editorLazy.value.analytics as AnalyticsTracker).trackNoteEditorChangedList(
                    BulletStyle.NONE,
                    ButtonStyle.Keyboard,
                )
            }
            listGuard.runSafely {
                if (action.apply(s)) inputMethodManager?.restartInput(editText)
            }
        }
    }

    companion object {

        private const val END_CHARS_FOR_LINE_FILTERING = " \t\u00A0"
    }
}
