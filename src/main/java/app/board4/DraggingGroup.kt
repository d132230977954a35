/*
 * Interaction state for dragging one group; two instances are equal exactly when their uuids are
 * equal, and the hash uses only the uuid.
 */
package app.board4

import app.content.ParcelableUuid2
import interaction.InteractionState

class DraggingGroup(val uuid: ParcelableUuid2) : InteractionState() {
	override fun equals(other: Any?): Boolean {
		when {
			this === other -> return true
			other !is DraggingGroup -> return false
		}
		when {
			uuid != other.uuid -> return false
		}
		return true
	}

	override fun hashCode(): Int = uuid.hashCode()
	override fun toString(): String = "DraggingGroup(uuid=$uuid)"
}
