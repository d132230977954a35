/*
 * Holds a board's name, creation time, and group and note counts.
 */
package app.notes2

import java.time.Instant

data class SelectBoardForTrelloExport (
	val name: String,
	val creationDate: Instant,
	val groupCount: Long,
	val noteCount: Long
)
