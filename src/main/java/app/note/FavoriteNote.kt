/*
 * Records one favourited note with its image, size class, rotation and optional text, plus when it
 * was favourited.
 */
package app.note

import app.geo.ItemId
import app.geo.NoteId
import app.geo.SizeClass
import app.geo.SyncId
import java.time.Instant

data class FavoriteNote(
    val uuid: SyncId,
    val contentImageUuid: NoteId,
    val sizeClass: SizeClass,
    val rotation: Float,
    val text: String?,
    val favoriteTime: Instant,
    val boardUuid: ItemId,
    val boardName: String
)
