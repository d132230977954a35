/*
 * Checks list-marker parsing and the filters that edit numbered lists. Inserting a line after item
 * 1 numbers it 2 and moves the old 2 to 3, and removing a line renumbers what follows. A marker
 * also needs whitespace after it, and markers the filters write end in a no-break space.
 */
package app.noteeditor

import android.text.SpannableStringBuilder
import app.measurement.ApiHelper
import app.noteeditor.MarkerFormat.Companion.withType
import java.text.ParsePosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The list-marker edits a note's text gets when a list line is added or removed. */
@RunWith(RobolectricTestRunner::class)
class ListMarkerEditsTest {
    /**
     * Expected strings use this no-break space after each marker the filters rewrite.
     */
    private val nbsp = '\u00a0'

    @Test
    fun newLineAfterANumberedItemTakesTheNextNumberAndRenumbersTheRest() {
        val text = SpannableStringBuilder("1. a\n\n2. b")
        val marker = ApiHelper.parseListMarker(text, ParsePosition(0))!!
        // Offset 5 is the empty line after "1. a\n"; the copied marker goes there as "2.", and "2.
        // b" becomes "3. b".
        InsertTextFilter(marker.withType(marker.type.copy()), 5).apply(text)
        assertEquals("1. a\n2.$nbsp\n3.$nbsp" + "b", text.toString())
    }

    @Test
    fun removingALineRenumbersTheList() {
        val text = SpannableStringBuilder("1. a\n2. b\n3. c")
        // Range 4 to 9 removes "\n2. b", leaving "1. a\n3. c"; renumbering then turns "3." into
        // "2." and rewrites both markers with the no-break space.
        ReplaceRangeFilter(4, 9).apply(text)
        assertEquals("1.$nbsp" + "a\n2.$nbsp" + "c", text.toString())
    }

    @Test
    fun aMarkerNeedsWhitespaceAfterIt() {
        assertNull(ApiHelper.parseListMarker("-x", ParsePosition(0)))
        // Leading spaces before the marker are allowed.
        assertEquals(BulletMarker('-'), ApiHelper.parseListMarker("  - x", ParsePosition(0))!!.type)
    }
}
