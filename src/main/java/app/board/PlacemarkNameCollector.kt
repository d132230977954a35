/*
 * Adapts a placemark query into a callback. The callback turns each cursor row into a location
 * label and gathers the non-null labels in a shared insertion-ordered set.
 */
package app.board

import app.notes2.ObservedQuery
import app.notes2.Placemark
import app.outcome.Value
import app.ui2.BoardSource
import cursor.Cursor2

class PlacemarkNameCollector(val placemarkSource: ObservedQuery<Placemark>, val names: LinkedHashSet<String>, val kind: Int) : (Any?) -> Any? {

    // Collects the formatted location name of every placemark row in the cursor
    override fun invoke(p0: Any?): Value {
        // Any argument that is not a Cursor2 fails this cast with ClassCastException.
        val cursor = p0 as Cursor2
        while (cursor.next().value) {
            val placemark = placemarkSource.mapper(cursor)
            val administrativeArea = placemark.administrativeArea
            val name = placemark.name
            val locality = placemark.locality
            val label = BoardSource.formatLocation(administrativeArea, name, placemark.isoCountryCode, locality)
            if (label != null) {
                // The set drops repeated labels and keeps first-seen order. The same set is
                // returned, wrapped, and keeps growing across calls.
                names.add(label)
            }
        }
        return Value(names)
    }
}
