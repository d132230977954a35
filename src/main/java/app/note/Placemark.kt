/*
 * Holds one geocoded location as immutable data: coordinates, optional address parts that may be
 * null, and a non-null list of formatted address lines.
 */
package app.note

data class Placemark(
    val longitude: Double,
    val latitude: Double,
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
    val formattedAddressLines: List<String>
)
