/*
 * Holds one group's immutable stored state: identity, name, integer size, position, layout type,
 * optional colour and optional title note.
 */
package app.board.layout

import app.content.ParcelableUuid2
import app.geo.BoardGridMode

/** The state of a single group. */
data class GroupState(
    val uuid: ParcelableUuid2,
    val name: String?,
    val width: Int,
    val height: Int,
    val positionX: Float,
    val positionY: Float,
    val layoutType: BoardGridMode,
    val color: Int?,
    val titleNote: OverlayController?,
) {
    /**
     * Prints every field, but under the label State rather than the class name.
     */
    override fun toString(): String =
        "State(uuid=$uuid, name=$name, width=$width, height=$height, positionX=$positionX, " +
            "positionY=$positionY, layoutType=$layoutType, color=$color, titleNote=$titleNote)"
}
