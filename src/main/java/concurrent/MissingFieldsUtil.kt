package concurrent

import app.noteeditor.HandleZone
import kotlin.math.roundToInt

/** Which handle of the note editor's text frame a pointer sees, once the frame's rotation is added to the handle's own angle. */
object MissingFieldsUtil {
    private val corners = arrayOf(
        HandleZone.RESIZE_TOP_LEFT, HandleZone.RESIZE_TOP_RIGHT, HandleZone.RESIZE_BOTTOM_RIGHT, HandleZone.RESIZE_BOTTOM_LEFT
    )
    private val directions = arrayOf(
        HandleZone.ROTATE_TOP, HandleZone.ROTATE_TOP_RIGHT, HandleZone.ROTATE_RIGHT, HandleZone.ROTATE_BOTTOM_RIGHT,
        HandleZone.ROTATE_BOTTOM, HandleZone.ROTATE_BOTTOM_LEFT, HandleZone.ROTATE_LEFT, HandleZone.ROTATE_TOP_LEFT
    )

    /** A resize corner at [angle] degrees (0 the top left, clockwise) turned by [rotation]: the nearest corner. */
    fun cardinalIcon(angle: Int, rotation: Float): HandleZone = corners[Math.floorMod(((angle + rotation) / 90f).roundToInt(), 4)]

    /** A rotate handle at [angle] degrees (0 the top, clockwise) turned by [rotation]: the nearest of the eight directions. */
    fun diagonalIcon(angle: Int, rotation: Float): HandleZone = directions[Math.floorMod(((angle + rotation) / 45f).roundToInt(), 8)]
}
