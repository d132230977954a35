/*
 * Wraps one board id, given directly or taken from an ImportResult, and returns it from getBoard.
 */
package app.library

import app.geo.ItemId
import com.quaranix.postit.common.importer.ImportResult

data class CorruptedArchive(val uuid: ItemId) : BoardSource() {
	constructor(result: ImportResult) : this(result.uuid)

	override fun getBoard(): ItemId {
		return uuid
	}
}
