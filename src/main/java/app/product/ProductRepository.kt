package app.product

import kotlinx.coroutines.flow.Flow

/** The store's catalogue: the latest listing, or null when there is none or it is unreadable. */
interface ProductRepository {
    val productListing: Flow<ProductListing?>
}
