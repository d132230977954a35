/*
 * Holds one board's export summary: uuid, name, thumbnail id and a Long note count, which toString
 * prints in that order.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.ItemId

data class MiroExportSummary(
		val uuid: ItemId,
		val name: String,
		val thumbnailUuid: ParcelableUuid2,
		val noteCount: Long)
{
	override fun toString() = StringBuilder()
			.append("SelectSummaryForMiroExport(uuid=").append(uuid)
			.append(", name=").append(name)
			.append(", thumbnailUuid=").append(thumbnailUuid)
			.append(", noteCount=").append(noteCount)
			.append(")")
			.toString()
}
