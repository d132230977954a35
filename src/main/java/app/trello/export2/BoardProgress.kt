/*
 * Per-board export progress counts.
 */
package app.trello.export2

import app.content.ErrorReporter
import app.content.ParcelableUuid2

data class BoardProgress(
    val boardUuid: ParcelableUuid2,
    val id: String,
    val done: Int,
    val total: Int
) {
    init {
        // A done count above total is reported, not thrown, so construction still succeeds.
        if (done > total) {
            ErrorReporter.reportError(IllegalArgumentException("Done must be <= total (was $done / $total)"))
        }
    }
}
