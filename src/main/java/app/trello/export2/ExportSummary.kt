package app.trello.export2

import app.content.BoardThumbnailUuid
import app.content.ParcelableUuid2

/**
 * Summary information about the current export.
 */
data class ExportSummary(
    val uuid: ParcelableUuid2,
    val name: String,
    val thumbnailUuid: BoardThumbnailUuid,
    val groupCount: Long,
    val noteCount: Long
)
