/*
 * Immutable snapshot of one board element's placement: ids, geometry, layout ordering and an
 * optional colour. Only the ids, size and size class have no defaults, so position, rotation and
 * ordering start at zero.
 */
package app.board.layout

import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId

/**
 * Equality and copy cover all thirteen properties, since all of them are in the primary
 * constructor.
 */
data class ElementState(
    val uuid: SyncId,
    val contentImageUuid: NoteId,
    val engineUuid: String? = null,
    val groupIndex: Int = 0,
    val centerX: Float = 0.0f,
    val centerY: Float = 0.0f,
    val width: Float,
    val height: Float,
    val sizeClass: SizeClass,
    val layoutIndex: Int = 0,
    val layoutZOrder: Int = 0,
    val layoutRotation: Float = 0.0f,
    val noteColor: Int? = null,
) {
    // Printed with the label "State" rather than the class name
    override fun toString(): String =
        "State(uuid=$uuid, contentImageUuid=$contentImageUuid, engineUuid=$engineUuid, groupIndex=$groupIndex, " +
            "centerX=$centerX, centerY=$centerY, width=$width, height=$height, sizeClass=$sizeClass, " +
            "layoutIndex=$layoutIndex, layoutZOrder=$layoutZOrder, layoutRotation=$layoutRotation, " +
            "noteColor=$noteColor)"
}
