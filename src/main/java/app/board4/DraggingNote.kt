/*
 * Interaction state for dragging one note by its SyncId; equality, hash and text form depend only
 * on that id.
 */
package app.board4

import interaction.InteractionState
import app.geo.SyncId

class DraggingNote(val uuid: SyncId) : InteractionState() {
	override fun equals(other: Any?): Boolean {
		when {
			this === other -> return true
			other !is DraggingNote -> return false
		}
		when {
			uuid != other.uuid -> return false
		}
		return true
	}

	override fun hashCode(): Int = uuid.hashCode()
	override fun toString(): String = "DraggingNote(uuid=$uuid)"
}
