/*
 * Export progress for one board: its item id, an optional Lucid board id, its bounds and its
 * done/total step counts.
 */
package boards

import app.content.ErrorReporter
import app.export2.BoardBounds
import app.geo.ItemId

data class BoardProgress(
    val boardUuid: ItemId,
    val lucidBoardId: String?,
    val boardBounds: BoardBounds,
    val done: Int,
    val total: Int,
) {
    init {
        // An inconsistent count is reported, not thrown.
        if (done > total) {
            // The object is still built, so sums over boards can show done above total.
            ErrorReporter.report(IllegalArgumentException("Done must be <= total (was $done / $total)"))
        }
    }
}
