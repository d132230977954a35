/*
 * Holds a note's size as stored, its rotation and its ids, and derives the width and height the
 * note takes up once it is turned.
 */
package app.notes

import app.geo.NoteId
import app.geo.SyncId
import app.support.AppUtils
import kotlin.math.roundToInt

data class Note internal constructor(
    val uuid: SyncId,
    val originalWidth: Float,
    val originalHeight: Float,
    val contentUuid: NoteId,
    val rotation: Float,
    val ocrRunsCnt: Int?,
) {
    val width: Float
    val height: Float

    init {
        // Rotate width and height accordingly
        val normalizedRot = AppUtils.normalizeRadians(rotation)
        // This counts quarter turns to the nearest whole one. For example, 1.6 rad / 1.5708 ≈ 1.02
        // rounds to 1, an odd count, so width and height swap. 3.1 rad gives 1.97, which rounds to
        // 2 and keeps them.
        val rotations = (normalizedRot / (Math.PI / 2.0)).roundToInt()
        val flipped = rotations % 2 != 0

        width = if (flipped) {
            originalHeight
        } else {
            originalWidth
        }

        height = if (flipped) {
            originalWidth
        } else {
            originalHeight
        }
    }
}
