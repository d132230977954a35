/*
 * Holds one capture row: optional user text, date, size, detection duration and result, app
 * revision and owning board.
 */
package app.notes2

import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

data class Capture(
    val uuid: FolderId,
    val userText: String?,
    val captureDate: Instant,
    val width: Int,
    val height: Int,
    val detectionDuration: Double,
    val appVersionRevision: String,
    val noteDetectionResult: String,
    val boardUuid: ItemId,
)
