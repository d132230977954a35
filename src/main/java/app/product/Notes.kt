/*
 * Listing row for a notes product whose construction throws IllegalArgumentException when
 * retailers is empty.
 */
package app.product

data class Notes(
    val id: String,
    val name: String,
    val image: Product,
    val description: String,
    val size: Size,
    val padCount: Int,
    val noteCount: Int,
    val badge: Badge?,

    val retailers: List<Retailer>,
    val colors: Colors?
) : ListingRow() {

    init {
        require(retailers.isNotEmpty())
    }
}
