/*
 * Holds one note's stored state as an immutable value: its position, size, layout order and
 * rotation, corners, colour, image and text content, and the ids of its group and capture, plus an
 * optional favourite time.
 */
package app.notes2

import app.geo.SyncId
import app.geo.SizeClass
import app.geo.Quadrilateral
import app.geo.NoteId
import app.geo.FolderId
import app.note.DetectMode
import app.content.ParcelableUuid2
import java.time.Instant

data class Note(
    val uuid: SyncId,
    val engineUuid: String?,
    val groupIndex: Int,
    val centerX: Float,
    val centerY: Float,
    val width: Float,
    val height: Float,
    val sizeClass: SizeClass,
    val layoutIndex: Int,
    val layoutZOrder: Int,
    val layoutRotation: Float,
    val noteCorners: Quadrilateral,
    val isDigitalNote: Boolean,
    val backgroundColor: Int?,
    val contentImageUuid: NoteId,
    val enhancementMethod: DetectMode,
    val userText: String?,
    val captureUuid: FolderId?,
    val groupUuid: ParcelableUuid2,
    val favoriteTimestamp: Instant?,
    val userProvidedText: String?,
)
