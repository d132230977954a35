/*
 * Recognizes a list marker at a ParsePosition: optional spaces, tabs or no-break spaces, then
 * either a bullet character or a positive number followed by '.', then at least one whitespace
 * character. On a match, pos ends after the trailing whitespace. The result carries the marker and
 * both whitespace runs. On any failure, pos is put back where it started and null is returned.
 */
package app.measurement

import app.noteeditor.BulletMarker
import app.scope.ScopeKey
import app.noteeditor.Style as ListMarker
import app.noteeditor.MarkerFormat as ListMarkerMatch
import app.noteeditor.NumberedMarker
import java.text.ParsePosition

/**
 * The list-marker parser of the ApiHelper bag (the rest waits in ApiHelperRest).
 */
class ApiHelper(@JvmField val kind: Int) : ScopeKey {

    companion object {
        @JvmStatic
        fun parseListMarkerInRange(text: CharSequence, pos: ParsePosition, endIndex: Int): ListMarkerMatch? {
            // Saved so every failing path can restore pos; callers see pos move only on a match.
            val startIndex = pos.index
            while (pos.index < endIndex && " \t\u00A0".contains(text[pos.index])) {
                pos.index += 1
            }
            val endText = pos.index
            // A line that is blank up to endIndex has no marker.
            if (pos.index >= endIndex) {
                pos.index = startIndex
                return null
            }
            var marker: ListMarker? = null
            if (pos.index < endIndex) {
                if ("-\u2013\u2022*".contains(text[pos.index])) {
                    val bulletIndex = pos.index
                    pos.index = bulletIndex + 1
                    val bulletCh = text[bulletIndex]
                    marker = BulletMarker(bulletCh)
                } else if (text[pos.index].isDigit()) {
                    var endNumber = pos.index
                    // The integer format parses a substring that starts at zero, so pos is made
                    // relative here and shifted back by endNumber afterwards; an unchanged index
                    // means no digits were parsed.
                    pos.index = 0
                    val numberCh = NumberedMarker.integerFormat.parse(text.subSequence(endNumber, endIndex).toString(), pos)?.toInt()
                    pos.index += endNumber
                    // Requires parsed digits, a positive value, and room before endIndex for the
                    // suffix plus one more character.
                    if (pos.index != endNumber && pos.index < endIndex - 1 && numberCh != null && numberCh > 0) {
                        val suffix = text[pos.index]
                        pos.index += 1
                        if (".".contains(suffix)) {
                            // leading zeros widen the number's minimum digit count
                            var padding = 1
                            // For "007. x" the loop counts two zeros, giving padding 3.
                            while (endNumber < pos.index && text[endNumber] == '0') {
                                endNumber++
                                padding++
                            }
                            marker = NumberedMarker(suffix, numberCh, padding)
                        } else {
                            pos.index = endNumber
                        }
                    } else {
                        pos.index = endNumber
                    }
                }
            }
            if (marker == null) {
                pos.index = startIndex
                return null
            }
            val endMarker = pos.index
            while (pos.index < endIndex && " \t\u00A0".contains(text[pos.index])) {
                pos.index += 1
            }
            // At least one whitespace character must follow the marker; "-x" is not a list item.
            // In that case pos goes back to where it started.
            return if (endMarker == pos.index) {
                pos.index = startIndex
                null
            } else {
                // The second string is the indentation before the marker, the third the whitespace
                // after it.
                ListMarkerMatch(marker, text.subSequence(startIndex, endText).toString(), text.subSequence(endMarker, pos.index).toString())
            }
        }

        @JvmStatic
        fun parseListMarker(text: CharSequence, pos: ParsePosition): ListMarkerMatch? {
            return parseListMarkerInRange(text, pos, text.length)
        }
    }
}
