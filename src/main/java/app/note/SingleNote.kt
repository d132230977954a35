/*
 * Holds one note's identity, content image, rotation and float width and height.
 */
package app.note

import app.geo.NoteId
import app.geo.SyncId

data class SingleNote(
    val uuid: SyncId,
    val contentImageUuid: NoteId,
    val rotation: Float,
    val width: Float,
    val height: Float
)
