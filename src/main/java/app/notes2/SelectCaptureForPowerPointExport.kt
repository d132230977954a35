/*
 * Holds one capture row for the PowerPoint export: its id, capture time, width and height, and
 * four nullable placemark fields.
 */
package app.notes2

import app.geo.FolderId
import java.time.Instant

data class SelectCaptureForPowerPointExport(
    val uuid: FolderId,
    val captureDate: Instant,
    val width: Int,
    val height: Int,
    val placemarkName: String?,
    val placemarkLocality: String?,
    val placemarkIsoCountryCode: String?,
    val placemarkAdministrativeArea: String?
)
