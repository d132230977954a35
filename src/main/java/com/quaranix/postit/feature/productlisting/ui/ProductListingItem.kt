package com.quaranix.postit.feature.productlisting.ui

import app.product.Banner as BannerImage
import app.product.Notes as NotesProduct

/** A row of the product listing screen: the banner on top, the products, then the contact card. */
sealed class ProductListingItem {
    data class Banner(val banner: BannerImage) : ProductListingItem()

    data class Notes(val product: NotesProduct) : ProductListingItem()

    object Contact : ProductListingItem()
}
