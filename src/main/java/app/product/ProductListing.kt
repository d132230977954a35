/*
 * Listing with an optional banner that rejects an empty row list.
 */
package app.product

data class ProductListing(
    val banner: Banner?,
    val products: List<ListingRow>
) {

    init {
        require(products.isNotEmpty())
    }
}
