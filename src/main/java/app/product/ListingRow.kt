package app.product

/** A row of the product listing; notes products are the one kind the listing shows. */
sealed class ListingRow
