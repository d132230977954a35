package app.export2

import app.content.ErrorReporter
import app.geo.ItemId

data class BoardProgress(val boardUuid: ItemId, val id: String, val boardBounds: BoardBounds, val done: Int, val total: Int) {
    /** The link that opens the board made on Miro. */
    val url get() = "https://miro.com/app/board/$id/"

    /**
     * A count above total is reported but the object is still built.
     */
    init {
        if (done > total) {
            ErrorReporter.report(IllegalArgumentException("Done must be <= total (was $done / $total)"))
        }
    }
}
