package app.note

import app.content.ParcelableUuid2
import app.geo.Quadrilateral
import app.geo.SyncId

/** A single, captured note */
data class CapturedNote(
    val uuid:          SyncId,
    val corners:       Quadrilateral,
    val engineUuid:    String,
    val hasEdits:      Boolean,
    val groupUuid:  ParcelableUuid2
)
