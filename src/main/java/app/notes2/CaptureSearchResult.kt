/*
 * Holds one capture search hit: the board, the capture time, and an optional capture with its
 * coordinates and address parts. The fields from captureUuid onward repeat, in the same order, the
 * values EntityFactory passes to Placemark, but here every one of them is nullable.
 */
package app.notes2

import app.geo.FolderId
import app.geo.ItemId
import java.time.Instant

data class CaptureSearchResult(
	val boardUuid: ItemId,
	val captureDate: Instant,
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
	val formattedAddressLines: List<String>?)
{
	/**
	 * Prints each field in declaration order under the label SelectCapturesForSearch. Null fields
	 * print as null, and the address lines use the list's own string form.
	 */
	override fun toString() = StringBuilder()
			.append("SelectCapturesForSearch(boardUuid=").append(boardUuid)
			.append(", captureDate=").append(captureDate)
			.append(", captureUuid=").append(captureUuid)
			.append(", longitude=").append(longitude)
			.append(", latitude=").append(latitude)
			.append(", name=").append(name)
			.append(", thoroughfare=").append(thoroughfare)
			.append(", subThoroughfare=").append(subThoroughfare)
			.append(", locality=").append(locality)
			.append(", subLocality=").append(subLocality)
			.append(", administrativeArea=").append(administrativeArea)
			.append(", subAdministrativeArea=").append(subAdministrativeArea)
			.append(", postalCode=").append(postalCode)
			.append(", isoCountryCode=").append(isoCountryCode)
			.append(", country=").append(country)
			.append(", formattedAddressLines=").append(formattedAddressLines)
			.append(")")
			.toString()
}
