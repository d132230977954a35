package app.note

import app.content.ParcelableUuid2
import app.geo.FolderId
import java.time.Instant

/**
 * Notes refer to groups through ParcelableUuid2 while this map is keyed by ParcelableUuid2, so
 * lookups need a matching key type.
 */
data class Capture(
    val uuid:            FolderId,
    val captureDate:     Instant,
    val noteDetectionResult: String,
    val width:           Int,
    val height:          Int,
    val placemark: Placemark?,
    val notes:           List<CapturedNote>,
    val groups:          Map<ParcelableUuid2, GroupInfo>
)
