package app.product

/** A notes product's size: a free-text [Assorted] description or a [FixedSize]. */
sealed class Size
