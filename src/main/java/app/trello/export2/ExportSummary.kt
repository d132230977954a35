package app.trello.export2

import app.content.ParcelableUuid2

/**
 * Summary information about the current export.
 */
data class ExportSummary(
    val uuid: ParcelableUuid2,
    val name: String,
    val thumbnailUuid: ParcelableUuid2,
    val groupCount: Long,
    val noteCount: Long
)
