/*
 * Holds a board's id, name, thumbnail id, and counts of notes with and without text, with no
 * behaviour of its own.
 */
package app.board

import app.content.ParcelableUuid2
import app.geo.ItemId

data class ExportSummary(
    val uuid: ItemId,
    val name: String,
    val thumbnailUuid: ParcelableUuid2,
    val notesWithTextCount: Long,
    val notesWithoutTextCount: Long
)
