/*
 * Holds one board id and returns it unchanged from getBoard.
 */
package app.library

import app.geo.ItemId

data class CouldNotReadUri(val uuid: ItemId) : BoardSource() {
	override fun getBoard(): ItemId {
		return uuid
	}
}
