/*
 * Carries one result row for capture export, pairing capture metadata and detection results with
 * optional location and address data.
 */
package app.notes2

import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

/**
 * Every field from captureUuid onward is nullable; the fields before it, except userText, are
 * required.
 */
data class SelectCapturesForExport(
    val uuid: FolderId,
    val userText: String?,
    val captureDate: Instant,
    val width: Int,
    val height: Int,
    val detectionDuration: Double,
    val appVersionRevision: String,
    val noteDetectionResult: String,
    val boardUuid: ItemId,
    val captureUuid: FolderId?,
    val longitude: Double?,
    val latitude: Double?,
    val name: String?,
    val thoroughfare: String?,
    val subThoroughfare: String?,
    val locality: String?,
    val subLocality: String?,
    val administrativeArea: String?,
    val subAdministrativeArea: String?,
    val postalCode: String?,
    val isoCountryCode: String?,
    val country: String?,
    val formattedAddressLines: List<String>?
)
