/*
 * An immutable value that pairs a note's sync id and content id with its content bitmap.
 */
package app.noteeditor

import android.graphics.Bitmap
import app.geo.NoteId
import app.geo.SyncId

data class PersistedOutput(
    val uuid: SyncId,
    val contentUuid: NoteId,
    val contentImage: Bitmap,
)
