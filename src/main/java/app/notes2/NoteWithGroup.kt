/*
 * Holds one note row as watchByUuid maps it: the same fields, in the same order, as insertNote's
 * parameters, followed by groupName. noteCorners is the unpacked Quadrilateral, not the stored
 * blob.
 */
package app.notes2

import app.content.ParcelableUuid2
import app.geo.FolderId
import app.geo.NoteId
import app.geo.Quadrilateral
import app.geo.SizeClass
import app.geo.SyncId
import app.note.DetectMode
import java.time.Instant

/**
 * A null favoriteTimestamp means the note is not a favourite, as toggleFavorite stores it.
 */
data class NoteWithGroup(val uuid: SyncId, val engineUuid: String?, val groupIndex: Int, val centerX: Float,
                         val centerY: Float, val width: Float, val height: Float, val sizeClass: SizeClass,
                         val layoutIndex: Int, val layoutZOrder: Int, val layoutRotation: Float, val noteCorners: Quadrilateral,
                         val isDigitalNote: Boolean, val backgroundColor: Int?, val contentImageUuid: NoteId, val enhancementMethod: DetectMode,
                         val userText: String?, val captureUuid: FolderId?, val groupUuid: ParcelableUuid2, val favoriteTimestamp: Instant?,
                         val userProvidedText: String?, val groupName: String?)
