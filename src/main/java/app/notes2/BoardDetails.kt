/*
 * Holds one capture record: an id, a capture time, an optional note detection string, a pixel
 * width and height, an optional capture id, optional coordinates and address parts with formatted
 * lines. It is a plain class rather than a data class, so value equality, hashing and the text
 * form are written out by hand below and must be kept in step whenever a field is added or
 * removed.
 */
package app.notes2

import app.geo.FolderId
import java.time.Instant

class BoardDetails(
		val uuid: FolderId,
		val captureDate: Instant,
		val noteDetectionResult: String?,
		val width: Int,
		val height: Int,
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
		val formattedAddressLines: List<String>?,
) {

	/**
	 * Two instances are equal only when all 19 fields match; the checks stop at the first
	 * difference, and nullable fields count as equal when both are null.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// The class is final, so this type check cannot let a subclass with extra state compare
		// equal.
		if (other !is BoardDetails) return false

		if (uuid != other.uuid) return false
		if (captureDate != other.captureDate) return false
		if (noteDetectionResult != other.noteDetectionResult) return false
		if (width != other.width) return false
		if (height != other.height) return false
		if (captureUuid != other.captureUuid) return false
		if (longitude != other.longitude) return false
		if (latitude != other.latitude) return false
		if (name != other.name) return false
		if (thoroughfare != other.thoroughfare) return false
		if (subThoroughfare != other.subThoroughfare) return false
		if (locality != other.locality) return false
		if (subLocality != other.subLocality) return false
		if (administrativeArea != other.administrativeArea) return false
		if (subAdministrativeArea != other.subAdministrativeArea) return false
		if (postalCode != other.postalCode) return false
		if (isoCountryCode != other.isoCountryCode) return false
		if (country != other.country) return false
		// List equality compares elements pairwise in order, so the same lines in a different
		// order make the records unequal.
		if (formattedAddressLines != other.formattedAddressLines) return false

		return true
	}

	/**
	 * Folds the same 19 fields, in the same order equals checks them, so equal records always hash
	 * alike; a null field adds 0.
	 */
	override fun hashCode(): Int {
		var result = uuid.hashCode()
		// Worked example: if uuid hashes to 1 and captureDate to 2, the result here is 31 * 1 + 2
		// = 33; larger values wrap around silently on Int overflow.
		result = 31 * result + captureDate.hashCode()
		result = 31 * result + (noteDetectionResult?.hashCode() ?: 0)
		// Width and height are added as raw Int values with no separate hash call.
		result = 31 * result + width
		result = 31 * result + height
		result = 31 * result + (captureUuid?.hashCode() ?: 0)
		result = 31 * result + (longitude?.hashCode() ?: 0)
		result = 31 * result + (latitude?.hashCode() ?: 0)
		result = 31 * result + (name?.hashCode() ?: 0)
		result = 31 * result + (thoroughfare?.hashCode() ?: 0)
		result = 31 * result + (subThoroughfare?.hashCode() ?: 0)
		result = 31 * result + (locality?.hashCode() ?: 0)
		result = 31 * result + (subLocality?.hashCode() ?: 0)
		result = 31 * result + (administrativeArea?.hashCode() ?: 0)
		result = 31 * result + (subAdministrativeArea?.hashCode() ?: 0)
		result = 31 * result + (postalCode?.hashCode() ?: 0)
		result = 31 * result + (isoCountryCode?.hashCode() ?: 0)
		result = 31 * result + (country?.hashCode() ?: 0)
		result = 31 * result + (formattedAddressLines?.hashCode() ?: 0)
		return result
	}

	/**
	 * The printed label is SelectDetailsForBoard, not the class name, so searches in logs must use
	 * that label.
	 */
	override fun toString(): String {
		return "SelectDetailsForBoard(uuid=$uuid, captureDate=$captureDate, noteDetectionResult=$noteDetectionResult, width=$width, height=$height, captureUuid=$captureUuid, longitude=$longitude, latitude=$latitude, name=$name, thoroughfare=$thoroughfare, subThoroughfare=$subThoroughfare, locality=$locality, subLocality=$subLocality, administrativeArea=$administrativeArea, subAdministrativeArea=$subAdministrativeArea, postalCode=$postalCode, isoCountryCode=$isoCountryCode, country=$country, formattedAddressLines=$formattedAddressLines)"
	}
}
