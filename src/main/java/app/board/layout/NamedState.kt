package app.board.layout

import app.geo.ItemId
import java.time.Instant

/**
 * A name plus creation time, keyed by an ItemId.
 */
data class NamedState(val uuid: ItemId, val name: String, val creationTime: Instant) {
    // Printed with the label "State" rather than the class name
    override fun toString(): String = "State(uuid=$uuid, name=$name, creationTime=$creationTime)"
}
